package com.ibm.pvc.example.calendar;

public class CalendarBundle implements org.osgi.framework.BundleActivator, org.osgi.framework.ServiceListener
{
	protected org.osgi.framework.BundleContext context;
	protected final String clazz = org.osgi.service.http.HttpService.class.getName();
	protected org.osgi.service.http.HttpService service;
	protected org.osgi.framework.ServiceReference reference;
	protected org.osgi.service.http.HttpContext httpContext = new org.osgi.service.http.HttpContext()
	{
		public boolean handleSecurity(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
		{
			return true;
		}
		public java.net.URL getResource(final String name)
		{
			return (java.net.URL)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction()
				{
					public Object run()
					{
						return getClass().getResource(name.charAt(0) == '/' ? name : "/".concat(name));
					}
				});
		}
		public String getMimeType(String name)
		{
			return null;
		}
	};
	protected static final String IMAGES_RESOURCE_URI = "/images";
	protected static final String HELP_RESOURCE_URI = "/help_files";

	// Try to get the service through a ServiceReference.
	protected synchronized void getService(org.osgi.framework.ServiceReference reference)
	{
		// Get the service if we don't already have it.
		if (service == null)
		{
			this.reference = reference;
			if (reference != null)
			{
				// Get the HttpService object for registering servlets.
				service = (org.osgi.service.http.HttpService)context.getService(reference);
				if (service == null)
				{
					// No service available; registerServlet does nothing in this case.
				}	
				// register servlet
				registerServlet();
			}
		}
	}

	// Register our servlet
	protected void registerServlet()
	{
		if (service != null)
		{
			try
			{
				service.registerServlet(CalendarServlet.SERVLET_URI, new CalendarServlet(), null, httpContext); 
				service.registerResources(CalendarServlet.IMAGES_URI, IMAGES_RESOURCE_URI, httpContext);	
				service.registerResources(CalendarServlet.HELP_URI, HELP_RESOURCE_URI, httpContext);
			}
			catch (javax.servlet.ServletException e)
			{
				// Registration failed; release the service.
				System.out.println("registerServlet failed:" + e.toString());
				ungetService();
			}
			catch (org.osgi.service.http.NamespaceException e)
			{
				// Registration failed; release the service.
				System.out.println("registerServlet failed:" + e.toString());
				ungetService();
			}
		}
	}

	public void serviceChanged(org.osgi.framework.ServiceEvent event)
	{
		org.osgi.framework.ServiceReference reference = event.getServiceReference();
		switch (event.getType())
		{
			case org.osgi.framework.ServiceEvent.REGISTERED:
				if (this.reference == null)
					getService(reference);
				break;
				
			case org.osgi.framework.ServiceEvent.UNREGISTERING:
				if (reference.equals(this.reference)) // only this service is supported
					ungetService();
				break;
		}
	}

	// Start our bundle.
	// Create the DB if needed, then register as a ServiceListener for the
	// http service
	// and register our servlet with the http service if it is present.
	public void start(org.osgi.framework.BundleContext context) throws Exception
	{
		// Create the database if it does not already exist.
		try {
			com.ibm.pvc.example.calendar.model.command.CreateDbCommand createDbCommand = new com.ibm.pvc.example.calendar.model.command.CreateDbCommand();
			createDbCommand.setDoNothingIfDbExists(true);
			createDbCommand.execute();
		}
		catch(Exception e) {
			System.out.println("createDbCommand failed:" + e.toString());
		}

		this.context = context;
		context.addServiceListener(this, "(objectClass="+ clazz + ")");
		
		// Try to get the service in case it is already registered.
		getService(context.getServiceReference(clazz));
	}

	// Stop our bundle.
	// Ungets the http service and removes this bundle as a ServiceListener for
	// the http service
	public void stop(org.osgi.framework.BundleContext context) throws Exception
	{
		context.removeServiceListener(this);
		ungetService();
		this.context = null;
	}

	// Unget the service.
	protected synchronized void ungetService()
	{
		if (service != null)
		{
			// Unregister our servlet.
			unregisterServlet();
			service = null;
			// Unget service.
			context.ungetService(reference);
		}
		reference = null;
	}

	// Unregister our servlet
	protected void unregisterServlet()
	{
		if (service != null)
		{
			try
			{
				// Unregister the servlet.
				service.unregister(CalendarServlet.SERVLET_URI);
			}
			catch (IllegalArgumentException ignore)
			{
			}
			try
			{
				// Unregister the image resources.
				service.unregister(CalendarServlet.IMAGES_URI);
			}
			catch (IllegalArgumentException ignore)
			{
			}
			try
			{
				// Unregister the help resources.
				service.unregister(CalendarServlet.HELP_URI);
			}
			catch (IllegalArgumentException ignore)
			{
			}
		}
	}
}
