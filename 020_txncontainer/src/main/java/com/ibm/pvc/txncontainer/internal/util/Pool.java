package com.ibm.pvc.txncontainer.internal.util;

import java.util.LinkedList;
import java.util.List;

/**
 * This class implements a pool of objects.  It is meant to be reusable.
 * <p>
 * The number of idle objects kept in the pool is bounded by <code>maximumFreePool</code>,
 * and the number of objects allocated at any time is bounded by
 * <code>maximumAllocatedInstances</code>; both are specified at construction time.
 * <p>
 * The typical usage is as follows:
 * <pre>
 * // keep at most 5 idle instances and allocate at most 10 instances of MyEJBContext
 * Pool pool = new Pool(MyEJBContext.class, 5, 10);
 *
 * // now allocate an instance from the pool: pool.get()
 * MyEJBContext ejbContext = (MyEJBContext)pool.get();
 *
 * //  now free it
 * pool.replace(ejbContext);
 * ejbContext = null;
 *                                 
 * </pre>
 */
public class Pool
{
   /**
    * Constructor that takes the high water mark as an input parameter at construction time.
    * <p>
    * The argument <code>maximumAllocatedInstances</code> must be >= <code>maximumFreePool</code>,
    * otherwise an <code>IllegalArgumentException</code> is thrown.
    *
    * @param clazz                     type of new objects to allocate; must not be null
    * @param maximumFreePool           maximum size of the pool of objects when the pool is quiescent; must be >= 0
    * @param maximumAllocatedInstances largest number of instances that can be allocated at any time; must be >= <code>maximumFreePool</code>
    *
    * @exception IllegalArgumentException if any argument is invalid
    */
   public Pool(Class clazz, int maximumFreePool, int maximumAllocatedInstances)
   {
      // After these checks 0 <= maximumFreePool <= maximumAllocatedInstances. For example (5, 10)
      // keeps up to 5 idle objects and allows 10 in existence at once.
      if (clazz == null)
         throw new IllegalArgumentException("null clazz");
      if (maximumFreePool < 0)
         throw new IllegalArgumentException("maximumFreePool < 0");
      if (maximumAllocatedInstances < maximumFreePool)
         throw new IllegalArgumentException("maximumAllocatedInstances < maximumFreePool");

      _clazz = clazz;
      _maximumFreePool = maximumFreePool;
      _maximumAllocatedInstances = maximumAllocatedInstances;
      _freeList = new LinkedList();
      _totalInstances = 0;
   }

   /**
    * Returns an <code>Object</code> to the caller so the caller may use it for it's own purposes.
    * A free object from the pool is returned if one is available; otherwise a new one is created
    * as long as fewer than <code>maximumAllocatedInstances</code> exist.
    * If neither is possible, this method waits until an object is replaced into the pool.
    * <p>
    * <b>Example:</b>
    * <pre>
    * MyPooledObject mpo = (MyPooledObject)(pool.get());  // need to cast to retrieve the MyPooledObject
    * </pre>
    *
    * @return instance of the Object
    *
    * @exception InterruptedException if the thread is interrupted while waiting
    */	
   public synchronized Object get() throws InterruptedException
   {
      Object instance = null;
      // The loop retests after every wait because another thread may have taken the freed object
      // first, or the wakeup may be spurious. wait releases the monitor so replace can run
      // meanwhile.
      while (instance == null)
      {
         // Idle objects are reused before new ones are created, so _totalInstances grows only when
         // the free list is empty. An IllegalStateException from createInstance passes straight to
         // the caller.
         if (_freeList.size() > 0)
         {
            instance = _freeList.remove(0);
         }
         else if (_totalInstances < _maximumAllocatedInstances)
         {
            // Create a new instance
             instance = createInstance();
         }
         else
         {
            // No instances to be had
            wait();
         }
      }

      return instance;
   }

   /** 
    * Replaces <code>object</code> into the pool.
    * This method throws away the object if the pool is full.
    * Since this method automatically calls <code>notify()</code>,
    * there is no need to explicitly invoke <code>notify()</code>
	 * <p>
	 * <b>Example:</b>
	 * <pre>
	 * MyPooledObject mpo = (MyPooledObject)(pool.get());  // need to cast to retrieve the MyPooledObject
	 * // use it...
	 * mpo.doSomething();
	 * pool.replace(mpo);
	 * mpo = null;
	 * </pre>
    *
    * @param object object to add back to the pool
    * 
    * @exception IllegalArgumentException if <code>object</code> is not the right object
    *
    */
   public synchronized void replace(Object object)
   {
      if (object == null)
         throw new IllegalArgumentException("null object");

      // The class must match exactly, so an instance of a subclass of _clazz is rejected.
      Class objectClass = object.getClass();
      if (objectClass != _clazz)
      {
         throw new IllegalArgumentException("invalid Class: " + objectClass);
      }

      // _freeList.size() never exceeds _maximumFreePool. Either branch lets one waiter in get()
      // proceed: a pooled object can be reused, or a destroyed one lowers _totalInstances below
      // the limit. Waking a single thread is therefore enough.
      int freeListSize = _freeList.size();
      if (freeListSize < _maximumFreePool)
      {
         // Add object to freelist
         _freeList.add(object);
      }
      else  // freeListSize == _maximumFreePool, hence freelist is full
      {
         // Throw out this object
         destroyInstance(object);
      }
      // Reawaken anyone waiting for an instance to be replaced
      notify();
   }

   /**
   * Creates an object for insertion into the pool and counts it as allocated.
   *
   * @return a <code>Object</code> of the requested type
   *
   * @exception IllegalStateException if the high watermark is reached or the object could not be created
   */
   protected Object createInstance()
   {
      // get() already checks the limit before calling this; the check here covers calls from
      // subclasses.
      if (_totalInstances == _maximumAllocatedInstances)
         throw new IllegalStateException("High watermark exceeded: " + _maximumAllocatedInstances);

      Object instance = null;
      try
      {
         instance = create();
      }
      catch (Exception e)
      {
         throw new IllegalStateException("Can't create instance of " + _clazz + ": " + e);
      }

      // The object is counted only after create() succeeds, so a failed creation does not use up
      // capacity.
      _totalInstances += 1;

      return instance;
   }

   /**
   * Override this method to customize the creation of objects in the pool.
   *
   * @return <code>Object</code> instance ready for use in the pool
   *
   * @exception Exception typically because the object could not be created
   *
   */
   protected Object create() throws Exception
   {
      // Needs an accessible no-argument constructor. Any failure is wrapped as
      // IllegalStateException by createInstance.
      return _clazz.newInstance();
   }


   /**
    * Destroys <code>object</code> and no longer counts it as allocated.
    * <p>
    * Subclasses may override this method to perform more sophisticated behavior.
    *
    * @param object object to destroy
    * 
    */
   protected void destroyInstance(Object object)
   {
      // If destroy throws, the count is not lowered. This runs while replace holds the pool's
      // lock.
      destroy(object);

      _totalInstances -= 1;
   }

   /**
   * Override this method to customize the destruction of objects in the pool.
   */
   protected void destroy(Object object)
   {
   }

   // -----------------------------------------------------------------------
   // Fields
   // -----------------------------------------------------------------------

	private Class _clazz = null;

	/**
	 * Read and changed only inside the synchronized get and replace.
	 */
	private List _freeList = null;
	/**
	 * Counts objects created and not yet destroyed, both idle and handed out. It never exceeds
	 * _maximumAllocatedInstances.
	 */
	private int _totalInstances = 0;
	private int _maximumFreePool = 0;
	private int _maximumAllocatedInstances = 0;

}  /* public class Pool */
