/*
 * Tree node with a name, a type label, a child list and one event listener. Adding a child links
 * the child back through parent, copies this node's listener to the whole new subtree and then
 * reports the add. Removing a child gives it the shared no-op listener before reporting the
 * removal. The default listener is that no-op instance, so the fire methods work without a null
 * check until another listener is set.
 */
package com.ibm.pvc.tools.bde.runtime;

import java.util.ArrayList;
import java.util.List;

public class Model {
    protected Model parent; 
    protected String name;
    protected String type;
    
    /**
     * Raw list whose elements must be Model instances, because setListenerInSubtree casts each one
     * to Model.
     */
    protected List children;
    
    /* Listener */
    protected IRuntimeEventListener listener=NullRuntimeEventListener.getSoleInstance();

    public Model() {  
        children=new ArrayList();
    }

    public Model(String name){
    	this();
    	this.name=name;
    } 

    /**
     * The event carries the added child, not this parent.
     */
    protected void fireAdd(Object o){
        listener.add(new RuntimeEvent(o));
    }
    
    protected void fireRemove(Object o){
        listener.remove(new RuntimeEvent(o));
    }
    
    public void setName(String name){
    	this.name=name;
    }
    
    public void setType(String type){
    	this.type=type;
    }
    
    public Model getParent(){
    	return this.parent;
    }
    
    public IRuntimeEventListener getListener(){
    	return this.listener;
    }
    
    public String getName() {
		return name;
	}
    
    public String getTitle() {
		return name;
	}
    
    public String getType() {
		return type;
	}
    
    /**
     * This replaces the listener rather than adding one: a node holds one listener at a time, so a
     * second call drops the first.
     */
    public void addListener(IRuntimeEventListener listener){
        this.listener=listener;
    }
    
    /**
     * The listener falls back to the no-op instance only when the argument equals the current
     * listener; any other argument changes nothing.
     */
    public void removeListener(IRuntimeEventListener listener){
    	if(this.listener.equals(listener))
    		this.listener=NullRuntimeEventListener.getSoleInstance();
    } 

    public List getChildren() {
		return children;
	}
    
    public void add(Model t) {
        children.add(t);

        t.parent = this;
        // The listener is passed down before fireAdd, so the new child and all its descendants
        // report to the same listener as this node.
        setListenerInSubtree(t, listener);
        fireAdd(t);
    }

    /**
     * Recurses depth first, making one addListener call per node in the subtree.
     */
    private static void setListenerInSubtree(Model m, IRuntimeEventListener l) {
        m.addListener(l);
        for (int i = 0; i < m.children.size(); i++)
            setListenerInSubtree((Model) m.children.get(i), l);
    }
    
    public void remove(Model t) {
        children.remove(t);

        // Only the removed node is detached from the listener; its own children keep the listener
        // they had.
        t.addListener(NullRuntimeEventListener.getSoleInstance());
        fireRemove(t);
    }
    
    public int size() {
        return getChildren().size();
    }
}
