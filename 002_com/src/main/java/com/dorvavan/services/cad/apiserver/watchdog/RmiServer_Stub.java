/*
 * Client-side proxy that turns each call on the watchdog remote interface into a Java RMI call
 * through the RemoteRef held in the inherited ref field. The static initializer picks one of two
 * call paths when the class loads, and every method then follows it. One is the reflective
 * RemoteRef.invoke, which takes a Method, an argument array and a per-method hash. The other opens
 * a RemoteCall by index into the operations table, writes the arguments to its stream, invokes it
 * and then calls done. Methods differ only in their Method field, hash, operation index and
 * argument order. Each rethrows runtime, remote and declared application exceptions unchanged and
 * wraps any other checked exception in UnexpectedException.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final stub whose methods all forward to the remote object; it runs no logging or watchdog logic
 * of its own and only marshals calls and maps exceptions.
 */
public final class RmiServer_Stub
    extends RemoteStub
    implements RmiInterface, Remote
{
    /**
     * Operation table for the legacy path, where a method's position is the operation number it
     * passes to newCall. Methods hard-code indices 0 to 21, so inserting, removing or reordering
     * an entry makes a call run a different remote overload. The entries are sorted by name and
     * then by signature, in the same order the methods below appear.
     */
    private static final Operation[] operations = {
	new Operation("void rmiDebug(int, java.lang.String)"),
	new Operation("void rmiDebug(java.lang.String, int, java.lang.String)"),
	new Operation("void rmiDebug(java.lang.String, java.lang.String)"),
	new Operation("void rmiDebug(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void rmiError(int, java.lang.String)"),
	new Operation("void rmiError(java.lang.String, int, java.lang.String)"),
	new Operation("void rmiError(java.lang.String, java.lang.String)"),
	new Operation("void rmiError(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void rmiFatal(int, java.lang.String)"),
	new Operation("void rmiFatal(java.lang.String, int, java.lang.String)"),
	new Operation("void rmiFatal(java.lang.String, java.lang.String)"),
	new Operation("void rmiFatal(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void rmiInit()"),
	new Operation("void rmiNormal(int, java.lang.String)"),
	new Operation("void rmiNormal(java.lang.String, int, java.lang.String)"),
	new Operation("void rmiNormal(java.lang.String, java.lang.String)"),
	new Operation("void rmiNormal(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void rmiWarning(int, java.lang.String)"),
	new Operation("void rmiWarning(java.lang.String, int, java.lang.String)"),
	new Operation("void rmiWarning(java.lang.String, java.lang.String)"),
	new Operation("void rmiWarning(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void stop()")
    };
    
    /**
     * Sent with every legacy newCall alongside the operation index. The remote side compares it
     * with its own, so a stub and server built from different interfaces reject each other rather
     * than dispatch to the wrong method.
     */
    private static final long interfaceHash = -3622925469714401376L;
    
    /**
     * RemoteStub is Serializable and stubs are passed across the wire, so this value ties the
     * serialized form of the stub to this class.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Builds a stub with no remote reference; any call made before a reference is supplied
     * dereferences a null ref and surfaces as a NullPointerException, which the catch chain
     * rethrows unchanged.
     */
    public RmiServer_Stub()
    {
        super();
    }

    /**
     * Binds the stub to objRef, which the base class keeps in ref; every remote call in this class
     * goes through that one reference.
     */
    public RmiServer_Stub (RemoteRef objRef)
    {
        super(objRef);
    }

    /**
     * Sends an int code and a text to the remote rmiDebug overload numbered 0 in the operations
     * table.
     */
    public void rmiDebug (int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    // The branch is fixed for the life of the class by the static initializer; it is never
	    // re-evaluated per call.
	    if (useNewInvoke) {
		// The reflective path needs an Object array, so the int is boxed. The long literal
		// identifies this exact overload to the remote dispatcher and must stay paired with
		// rmiDebugIntStringMethod.
		ref.invoke(this, rmiDebugIntStringMethod, 
					new Object[] { new Integer(errCode), errString }, 
					69138727422872522L);
	    } else {
		// Legacy path: index 0 selects "void rmiDebug(int, java.lang.String)" from operations, and
		// interfaceHash lets the server verify the interface.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    // Arguments must be written in declaration order, int first and then the string,
		    // because the remote side reads them back in that order; the primitive goes through
		    // writeInt and the string, possibly null, through writeObject.
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    // A stream failure while writing becomes a MarshalException, which is itself a
		    // RemoteException, so callers handle one failure type for transport problems.
		    throw new MarshalException("error marshalling arguments", e);
		}		
		// Sends the call and waits for the reply. An exception thrown by the remote method is
		// rethrown here and skips done.
		ref.invoke(call);
		// Releases the call's connection after a normal return; there is no result to read because
		// the method is void.
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    // Unchecked exceptions pass through unchanged rather than being wrapped below.
	    throw e;
	} catch (RemoteException e) {
	    // Listed before the catch for Exception so that remote failures, including
	    // MarshalException, keep their own type.
	    throw e;
	} catch (APINGException e) {
	    // The application exception declared by the interface is passed to the caller as the
	    // remote side threw it.
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception cannot be declared by this method, so it is wrapped; the
	    // cause keeps the original for diagnosis.
	    throw new UnexpectedException("undeclared checked exception", e);
	}		    
    }

    /**
     * Forwards a three-part debug message to operation 1, with the string fn placed before the
     * code.
     */
    public void rmiDebug (String fn, int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Boxes only the int; fn and errString go into the array as they are, in parameter order.
		ref.invoke(this, rmiDebugStringIntStringMethod, 
					new Object[] { fn, new Integer(errCode), errString }, 
					6402833382960164554L);
	    } else {
		// Index 1 is the "(java.lang.String, int, java.lang.String)" entry of operations.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Write order is string, int, string; swapping writeInt and writeObject would
		    // desynchronise the stream the server reads.
		    out.writeObject(fn);
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Two-string debug overload sent as operation 2 with no numeric code.
     */
    public void rmiDebug (String fn, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No boxing is needed since both arguments are already objects.
		ref.invoke(this, rmiDebugStringStringMethod, 
					new Object[] { fn, errString }, 
					-8585464820295358574L);
	    } else {
		// Index 2 pairs with "void rmiDebug(java.lang.String, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Three-string debug overload, operation 3; the strings are sent in the order given.
     */
    public void rmiDebug (String fn, String string1, String string2)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiDebugStringStringStringMethod, 
					new Object[] { fn, string1, string2 }, 
					2441126245382964059L);
	    } else {
		// Index 3 is the last rmiDebug entry; the first rmiError entry follows at 4.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(string1);
		    out.writeObject(string2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Error-level counterpart of the int and string debug call, using operation 4.
     */
    public void rmiError (int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiErrorIntStringMethod, 
					new Object[] { new Integer(errCode), errString }, 
					311989090733168896L);
	    } else {
		// Index 4 is "void rmiError(int, java.lang.String)" in operations.
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The int is written before the string, matching the parameter order.
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Error call with a leading fn string, sent as operation 5.
     */
    public void rmiError (String fn, int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiErrorStringIntStringMethod, 
					new Object[] { fn, new Integer(errCode), errString }, 
					-9071068606556163912L);
	    } else {
		// Index 5 pairs with the "(java.lang.String, int, java.lang.String)" error overload.
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Error call carrying two strings, operation 6.
     */
    public void rmiError (String fn, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiErrorStringStringMethod, 
					new Object[] { fn, errString }, 
					7167772200651269388L);
	    } else {
		// Index 6 is "void rmiError(java.lang.String, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Three-string error overload, operation 7.
     */
    public void rmiError (String string1, String string2, String string3)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiErrorStringStringStringMethod, 
					new Object[] { string1, string2, string3 }, 
					-7210714854982269214L);
	    } else {
		// Index 7 is the last rmiError entry; rmiFatal entries start at 8.
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(string1);
		    out.writeObject(string2);
		    out.writeObject(string3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Fatal-level call with an int code and text, operation 8.
     */
    public void rmiFatal (int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiFatalIntStringMethod, 
					new Object[] { new Integer(errCode), errString }, 
					-821039738485518354L);
	    } else {
		// Index 8 pairs with "void rmiFatal(int, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Fatal call with fn, code and text, operation 9.
     */
    public void rmiFatal (String fn, int errCode, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiFatalStringIntStringMethod, 
					new Object[] { fn, new Integer(errCode), errString }, 
					-2085427338127642078L);
	    } else {
		// Index 9 is the "(java.lang.String, int, java.lang.String)" fatal overload.
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeInt(errCode);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Fatal call with two strings, operation 10.
     */
    public void rmiFatal (String fn, String errString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiFatalStringStringMethod, 
					new Object[] { fn, errString }, 
					1445094968954505358L);
	    } else {
		// Index 10 is "void rmiFatal(java.lang.String, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(errString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Three-string fatal overload, operation 11.
     */
    public void rmiFatal (String string1, String string2, String string3)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiFatalStringStringStringMethod, 
					new Object[] { string1, string2, string3 }, 
					5540712414096275533L);
	    } else {
		// Index 11 is the last rmiFatal entry; rmiInit sits alone at 12.
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(string1);
		    out.writeObject(string2);
		    out.writeObject(string3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Remote rmiInit takes no arguments, so both paths skip marshalling entirely.
     */
    public void rmiInit ()
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A null argument array tells the reflective invoke that there are no parameters.
		ref.invoke(this, rmiInitMethod, 
					null, 
					-3323423474806056225L);
	    } else {
		// Index 12 is "void rmiInit()". No output stream is opened because nothing is written
		// before invoke.
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Normal-level call with an int code and text, operation 13.
     */
    public void rmiNormal (int msgCode, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiNormalIntStringMethod, 
					new Object[] { new Integer(msgCode), msgString }, 
					-6512024748499582053L);
	    } else {
		// Index 13 pairs with "void rmiNormal(int, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(msgCode);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Normal call with fn, code and text, operation 14.
     */
    public void rmiNormal (String fn, int msgCode, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiNormalStringIntStringMethod, 
					new Object[] { fn, new Integer(msgCode), msgString }, 
					-1851597318542983321L);
	    } else {
		// Index 14 is the "(java.lang.String, int, java.lang.String)" normal overload.
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeInt(msgCode);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Normal call with two strings, operation 15.
     */
    public void rmiNormal (String fn, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiNormalStringStringMethod, 
					new Object[] { fn, msgString }, 
					6987125360190154584L);
	    } else {
		// Index 15 is "void rmiNormal(java.lang.String, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Three-string normal overload, operation 16.
     */
    public void rmiNormal (String string1, String string2, String string3)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiNormalStringStringStringMethod, 
					new Object[] { string1, string2, string3 }, 
					5048537939602092145L);
	    } else {
		// Index 16 is the last rmiNormal entry; rmiWarning entries run from 17 to 20.
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(string1);
		    out.writeObject(string2);
		    out.writeObject(string3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Warning-level call with an int code and text, operation 17.
     */
    public void rmiWarning (int msgCode, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiWarningIntStringMethod, 
					new Object[] { new Integer(msgCode), msgString }, 
					-6078398495284772339L);
	    } else {
		// Index 17 pairs with "void rmiWarning(int, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(msgCode);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Warning call with fn, code and text, operation 18.
     */
    public void rmiWarning (String fn, int msgCode, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiWarningStringIntStringMethod, 
					new Object[] { fn, new Integer(msgCode), msgString }, 
					4718058644880959601L);
	    } else {
		// Index 18 is the "(java.lang.String, int, java.lang.String)" warning overload.
		RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeInt(msgCode);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Warning call with two strings, operation 19.
     */
    public void rmiWarning (String fn, String msgString)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiWarningStringStringMethod, 
					new Object[] { fn, msgString }, 
					4019587998088715958L);
	    } else {
		// Index 19 is "void rmiWarning(java.lang.String, java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(fn);
		    out.writeObject(msgString);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Three-string warning overload, operation 20.
     */
    public void rmiWarning (String string1, String string2, String string3)
	throws APINGException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, rmiWarningStringStringStringMethod, 
					new Object[] { string1, string2, string3 }, 
					-3212586967660028926L);
	    } else {
		// Index 20 is the last rmiWarning entry, leaving 21 for stop.
		RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(string1);
		    out.writeObject(string2);
		    out.writeObject(string3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}		
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (APINGException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * Argument-free stop call. It declares only RemoteException, so its catch chain has no
     * application-exception branch, and any other checked exception is wrapped.
     */
    public void stop ()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, stopMethod, 
					null, 
					-2856118408655404442L);
	    } else {
		// Index 21 is the final entry, "void stop()", of the 22 in operations.
		RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		ref.invoke(call);
		ref.done(call);		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}		
    }

    /**
     * False by default; set by the static initializer only when RemoteRef offers the reflective
     * invoke, and read by every method to choose its path.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods, one for each stub method; they are filled only when
     * useNewInvoke is true, and the legacy path never reads them.
     */
    private static java.lang.reflect.Method rmiDebugIntStringMethod;
    private static java.lang.reflect.Method rmiDebugStringIntStringMethod;
    private static java.lang.reflect.Method rmiDebugStringStringMethod;
    private static java.lang.reflect.Method rmiDebugStringStringStringMethod;
    private static java.lang.reflect.Method rmiErrorIntStringMethod;
    private static java.lang.reflect.Method rmiErrorStringIntStringMethod;
    private static java.lang.reflect.Method rmiErrorStringStringMethod;
    private static java.lang.reflect.Method rmiErrorStringStringStringMethod;
    private static java.lang.reflect.Method rmiFatalIntStringMethod;
    private static java.lang.reflect.Method rmiFatalStringIntStringMethod;
    private static java.lang.reflect.Method rmiFatalStringStringMethod;
    private static java.lang.reflect.Method rmiFatalStringStringStringMethod;
    private static java.lang.reflect.Method rmiInitMethod;
    private static java.lang.reflect.Method rmiNormalIntStringMethod;
    private static java.lang.reflect.Method rmiNormalStringIntStringMethod;
    private static java.lang.reflect.Method rmiNormalStringStringMethod;
    private static java.lang.reflect.Method rmiNormalStringStringStringMethod;
    private static java.lang.reflect.Method rmiWarningIntStringMethod;
    private static java.lang.reflect.Method rmiWarningStringIntStringMethod;
    private static java.lang.reflect.Method rmiWarningStringStringMethod;
    private static java.lang.reflect.Method rmiWarningStringStringStringMethod;
    private static java.lang.reflect.Method stopMethod;

    /**
     * Class objects cached across the static initializer. Each is loaded on first need through the
     * null-check ternaries and then reused, so java.lang.String, for example, is resolved once
     * despite appearing many times.
     */
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class remoteRefClass;
    static Class stringClass;
    static Class rmiInterfaceClass;

    // Uses the reflective RemoteRef.invoke when available, otherwise falls back to RemoteCall marshalling
    static {
	try {
	    // Loads the RemoteRef class that the reflective invoke is probed on.
	    java.lang.Class c = (remoteRefClass == null) ?
		(remoteRefClass = classForName("java.rmi.server.RemoteRef")) :
		remoteRefClass;
	    // Parameter types of invoke(Remote, Method, Object[], long); the array class is named by
	    // its binary descriptor because there is no simpler name to pass to Class.forName.
	    Class[] types = new Class[] {
		(remoteClass == null) ?
		    (remoteClass = classForName("java.rmi.Remote")) : remoteClass,
		(methodClass == null) ?
		    (methodClass = classForName("java.lang.reflect.Method")) : methodClass,
		(objectArrayClass == null) ?
		    (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass,
		Long.TYPE
	    };
	    // The returned Method is discarded; only whether the lookup throws NoSuchMethodException
	    // matters.
	    c.getMethod("invoke", types);
	    // Set before the interface lookups, because the probe above has already succeeded at this
	    // point.
	    useNewInvoke = true;
	    // getMethod needs Integer.TYPE, the primitive int class, rather than Integer; otherwise no
	    // overload with an int parameter is found.
	    rmiDebugIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiDebug", new Class[] { Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiDebugStringIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiDebug", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiDebugStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiDebug", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiDebugStringStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiDebug", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiErrorIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiError", new Class[] { Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiErrorStringIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiError", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiErrorStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiError", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiErrorStringStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiError", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiFatalIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiFatal", new Class[] { Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiFatalStringIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiFatal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiFatalStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiFatal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiFatalStringStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiFatal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    // An empty parameter array matches the no-argument rmiInit.
	    rmiInitMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiInit", new Class[] {  });
	    rmiNormalIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiNormal", new Class[] { Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiNormalStringIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiNormal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiNormalStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiNormal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiNormalStringStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiNormal", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiWarningIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiWarning", new Class[] { Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiWarningStringIntStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiWarning", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), Integer.TYPE, (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiWarningStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiWarning", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    rmiWarningStringStringStringMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("rmiWarning", new Class[] { (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass) });
	    // The last lookup; all 22 Method fields are assigned only after each lookup before it
	    // succeeds.
	    stopMethod = 
		(rmiInterfaceClass == null ?
		 (rmiInterfaceClass = classForName("com.dorvavan.services.cad.apiserver.watchdog.RmiInterface")) : 
		 rmiInterfaceClass).getMethod("stop", new Class[] {  });
	} catch (java.lang.NoSuchMethodException e) {
	    // RemoteRef has no reflective invoke, so every method uses the operations table and
	    // RemoteCall streams instead.
	    useNewInvoke = false;
	}
    }

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError carrying the same message. Being an Error, it can be thrown from inside
     * the static initializer's expressions, where only NoSuchMethodException is caught.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
