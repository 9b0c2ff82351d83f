/*
 * Handles a password change request: the constructor keeps the parsed request, then changePassword
 * passes its login and password to PasswordManager and returns a fixed XML reply.
 */
package com.dorvavan.services.cad.apiserver.components.command.password;

import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.common.PasswordManager;

import java.net.Socket;

public class Password {
	private Dom domRequest;
	
	/**
	 * Only domRequest is kept; the function name, raw request and socket go unused.
	 */
	public Password (String fonction, Dom domRequest, String request, Socket sock) {
		this.domRequest = domRequest;
	}

	public String changePassword() {
		// Login and password are read from attributes of the first "change" element.
		PasswordManager.storePassword(domRequest.getFirstElementAttribut("change", "login"), domRequest.getFirstElementAttribut("change", "password"));
		return "<response component=\"password\" name=\"change\"><change message=\"Login and password are changed\" /></response>";
	}
}
