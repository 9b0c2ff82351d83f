/*
 * A base for first-in, first-out queues. Elements join at the tail of a LinkedList and leave from
 * its head, and queueSize counts them alongside. The add and remove helpers are protected and
 * unsynchronized, so subclasses must do their own locking; queueSizeMax is not set here and stays
 * 0 unless a subclass assigns it.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.util.LinkedList;

public class FIFOQueue{

	
    protected int queueSizeMax;
    protected int queueSize = 0;
    protected LinkedList queue = new LinkedList();
        	
    
    public FIFOQueue() throws APINGException {
    	
	}

    
    protected boolean isEmpty() {
        return(queue.isEmpty());
    }
    
        
    protected void addElement (Object element) {
        queue.addLast(element);
        queueSize++;
    }

        
    /**
     * Callers must check isEmpty first, because removeFirst throws on an empty list.
     */
    protected Object removeElement() {
        queueSize--;
        return queue.removeFirst();
    }

    
    public synchronized int getQueueSize() {
        return(queueSize);
    }
    
    
    public int getMaxQueue() {
        return(queueSizeMax);
    } 
}
