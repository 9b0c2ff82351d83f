/*
 * Adapts the static Status calls to a per-request object. The constructor keeps only the request's
 * pseudo PID, which traceStatus passes to Status, while getStatus needs no state.
 */
package com.dorvavan.services.cad.apiserver.components.command.status;

import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.papi.Status;

import java.net.Socket;

public class StatusWrapper {

    private int pseudoPid = 0;


    public StatusWrapper(String fonction, Dom requestDom, String request, Socket soc) {
        this.pseudoPid = requestDom.getPseudoPid();
    }

    public String getStatus() {
        return Status.getStatus();
    }

    public void traceStatus() {
        Status.traceStatus(this.pseudoPid);
    }

}
