package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;
import com.ibm.pvc.internal.webcontainer.trackers.WebApplicationServiceTracker;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.pvc.webcontainer.security.AuthEngine;
import com.ibm.pvc.webcontainer.security.UserAuthContext;
import com.ibm.pvc.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.webcontainer.service.provider.IChannelFrameworkProvider;
import com.ibm.ws.container.ErrorPage;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.security.util.Base64Coder;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.session.IHttpSession;
import com.ibm.ws.webcontainer.srt.IPrivateRequestAttributes;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

// This class is used by the WebApp to check whether the incoming request
// has the proper credentials to execute the mapped servlet.  If the
// incoming request does not match the security-constraints as defined
// in the web.xml file, a SecurityViolationException is thrown.
// Also, using the declarative role references, the instance checks
// whether the user is in a declared role in the web application.

public class WebAppSecurityCollaborator {
	protected static TraceComponent tc = Tr.register
		(WebApplicationServiceTracker.class,  // class to associate trace with
			 "Web Container",     // resource bundle group
			 "com.ibm.pvc.webcontainer.resources.messages"
	);  // resource bundle name

    private WebAppConfiguration appConfig;
    private WebContainerActivator activator;
    private AuthEngine authEngine;  // underlying adapter for invoking engine
     
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String AUTHENTICATION_HEADER = "WWW-Authenticate";

    
    
	/**
	 * Constructor for this instance.
	 * 
	 * @param appConfig
	 * @param activator
	 * */
	public WebAppSecurityCollaborator(WebAppConfiguration appConfig, WebContainerActivator activator)
	{
		this.appConfig = appConfig;
		this.activator = activator;
		//get the auth engine from WebContainer
		authEngine = WebContainer.getAuthEngine();
	}

    public void preInvoke(HttpServletRequest request, HttpServletResponse response)
      throws IOException, SecurityViolationException
    {
        if (tc.isEntryEnabled())
        {
            Tr.entry(tc, "preInvoke");
        }

        if (tc.isDebugEnabled())
        {
            try
            {
                Tr.debug(tc, "preInvoke:  contextRoot= " + request.getContextPath());

                if (request != null)
                    Tr.debug(tc, "Http Header names and values:\n" + WebContainerUtil.debugGetAllHttpHdrs(request));
            }
            catch (IllegalArgumentException uriEx) // DEBUG only - still want to process req
            {}
        }

        if (request != null)
        {
            String httpAddress = (String) activator.config.get("http.address");
        	String address = request.getServerName();
            String contextRoot = request.getContextPath();
        	if(contextRoot.equalsIgnoreCase("")){
        		//context root is blank so we we called the appserver which
        		//is our setting for /*, need to grab context root from requestURI
        		contextRoot = getContextRoot(request.getRequestURI());
        	}
        	int mapping = checkAccessibility(contextRoot, address, Integer.toString(request.getServerPort()));
            if (!httpAddress.equalsIgnoreCase ("ALL") && mapping != 0) {
            	if(mapping == -1) {
            		throw new SecurityViolationException (null, HttpServletResponse.SC_NOT_FOUND);
            	}
                if (httpAddress.equalsIgnoreCase("localhost")) {
                    if (!(httpAddress.equals(address) || address.equals("127.0.0.1")) || !isLoopbackClient(request))
                        throw new SecurityViolationException (null, HttpServletResponse.SC_FORBIDDEN);
                }
                else if (!httpAddress.equals(address))
                        throw new SecurityViolationException (null, HttpServletResponse.SC_FORBIDDEN);
            }

        	
            StringBuffer path = new StringBuffer(request.getServletPath());
            String pathInfo = request.getPathInfo();
            path.append(pathInfo == null? "" : pathInfo);

  			// get all the security constraints for this servlet mapping.

			SecurityConstraints sec = appConfig.getSecurityConstraints(path.toString());
			// if there are no security constraints, let it flow through.
            if (sec == null)
               return;
			
			// check for data constraint...looking for 'confidential' or 'integral'
			// values for transport-guarantee.  If found, then we have to redirect
			// the request to the secure port.
           DataConstraint dc = sec.getDataConstraint();
           if (dc != null)
           {
              if ( ((dc.getTransportGuarantee()).equalsIgnoreCase("confidential") || (dc.getTransportGuarantee()).equalsIgnoreCase("integral")) &&
            	   !request.isSecure()
            )
              {
            	  // look for mapped port to redirect to otherwise use default ssl port
            	  Integer mappedPort = getSecurePort(contextRoot);
            	  if(mappedPort == null) {
            		  SecurityViolationException ex = new SecurityViolationException("SSL port is not configured, request cannot be secured", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            		  throw ex;
            	  }
            	  
                 address = request.getServerName();
                 StringBuffer secureURL = new StringBuffer("https://");
                 secureURL.append(address);
                 secureURL.append (":");
                 secureURL.append(mappedPort.toString());
                 secureURL.append(request.getRequestURI());
                 if (request.getQueryString() != null) secureURL.append("?").append(request.getQueryString());
                 
                 SecurityViolationException ex = new SecurityViolationException("redirect", HttpServletResponse.SC_OK);
                  ex.setRedirectURL(secureURL.toString());
                 throw ex;
              }
           }              

  			AuthConstraint auth = sec.getAuthConstraint();
                if ( auth == null) 
                    return;	
 		
			// now check if the authenticated user has matching role
			List secRoles = auth.getRoleNames();
			if (secRoles == null || secRoles.size() == 0)
			{  	
              throw new SecurityViolationException("Access to this resource is denied.",
                  HttpServletResponse.SC_FORBIDDEN);
			}
      
			// At this point, we know there are security constraints on this servlet mapping.
			// Check for whether we are trying to execute the target of the login page.
   
			LoginConfig loginConfig = appConfig.getLoginConfig();

			String method = request.getMethod();
			if (loginConfig != null)
			{
				if (path.toString().equals(loginConfig.getFormLoginPage()))
					return;
				if (path.toString().equals(loginConfig.getFormErrorPage()))
					return;
				if ( (path.toString().equals("/j_security_check")) && (method != null) && (method.equals("POST")))
					return;
			}
  		
            // handle the login and return the username
			String userName = handleLogin(request, response);  
			//now authorize the login

			List roles = sec.getAuthConstraint().getRoleNames();
			if (roles.size() > 0) {
				authorizeLogin(request, userName, loginConfig, roles);
            }
        }

    }

	public void postInvoke()
	{
            UserAuthContext authContext = null;
            SecurityContext.setUser(null);
            authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
            if(authContext != null) {
                authContext.clear();
            }
            return;
	}

	public Principal getUserPrincipal(String username)
	{
		return authEngine.getUserPrincipal(username);
	}

    /*
        Calls appropriate security method to check if user is in role
        @param HttpServletRequest request
        @param String roleRef - the security role name used in the servlet
        @param String userName - remote user name
        @return whether the user is in the role
    */    
	public boolean isUserInRole(HttpServletRequest request, String roleRef, String userName)
	{
		String servletName = null;
              if(!appConfig.isSecurityEnabled()) {
                  return true;
              }
        // find the servlet mapped to the request's servlet path
        Map map = appConfig.getServletMappings();
        Iterator servletMappings = map.entrySet().iterator();
        while (servletMappings.hasNext()) {
          Map.Entry entry = (Map.Entry)servletMappings.next();
          ArrayList urlPatternList = (ArrayList)entry.getValue();
          Iterator urlPatterns = urlPatternList.iterator(); 
          while (urlPatterns.hasNext()) {
            ServletMapping mapping = (ServletMapping) urlPatterns.next();
            String urlPattern = mapping.getUrlPattern();
            if(urlPattern.equalsIgnoreCase(request.getServletPath())) {
              servletName = mapping.getServletConfig().getServletName();
              break;
            }
          }
        }
       
		List securityRoleRefs = appConfig.getSecurityRoleRefList();
		if (securityRoleRefs != null) { 
			for (int i = 0; i < securityRoleRefs.size() ; i++) {
				SecurityRoleRef secRoleRef = (SecurityRoleRef) securityRoleRefs.get(i); 
				if ( (secRoleRef.getServletName() != null )){	
					if ((secRoleRef.getRoleName().equals(roleRef)) && (secRoleRef.getServletName().equals(servletName)) )             
					{
						ArrayList roles = new ArrayList(1);
						String secRoleRefLink = secRoleRef.getRoleLink();
						roles.add(secRoleRefLink);
						return authEngine.isUserinRole(appConfig, request, servletName, userName, roles, roleRef);

					} else if((secRoleRef.getRoleName().equals(roleRef)) && request.getServletPath().length() > 0 && ((secRoleRef.getServletName().equals(request.getServletPath().substring(1)) ))) {
						ArrayList roles = new ArrayList(1);
						String secRoleRefLink = secRoleRef.getRoleLink();
						roles.add(secRoleRefLink);
						return authEngine.isUserinRole(appConfig, request, servletName, userName, roles, roleRef);
					} 
				} 
			}
		}

		List securityRoles = appConfig.getSecurityRoles(); 
		if (securityRoles != null)
		{ 
			for (int i = 0; i < securityRoles.size() ; i++) {
				SecurityRole secRole = (SecurityRole) securityRoles.get(i);
				if (secRole.getRoleName().equals(roleRef)) {
					ArrayList roles = new ArrayList(1);
					roles.add(roleRef);

					return authEngine.isUserinRole(appConfig, request, servletName, userName, roles, roleRef);
				}
			}
		} else {
			return false;   
		}
		return false;  

    }
	
	

	public ExtensionProcessor getFormLoginProcessor(WebApp webapp)
	{
		return new FormLoginProcessor(webapp);
	}
	
	public ExtensionProcessor getFormLogoutProcessor(WebApp webapp)
	{
		return new FormLogoutProcessor(webapp);
	}
	
	private Integer getSecurePort(String contextRoot) {
	    Integer defaultSslPort = null, mappedPort = null;
	    Integer[] defaultSslPorts = null;
	    try {
	    	defaultSslPort = (Integer)activator.config.get("https.port");
	    }
	    catch (ClassCastException e) {
	    	defaultSslPort = null;
	    	defaultSslPorts = (Integer[])activator.config.get("https.port");
	    }
	    
        IChannelFrameworkProvider cp = WebContainer.getChannelFwProvider();
        if (cp != null) {
        	Integer[] adapterSslPorts = cp.getSecurePorts("com.ibm.pvc.webcontainer");
        	if (adapterSslPorts!=null && adapterSslPorts.length > 0) {
        	    // merge the adapter ports with the configured ones; afterwards only the list is set
        		Integer[] newSslPorts = null;
        	    if (defaultSslPort != null) {
                    newSslPorts = new Integer[adapterSslPorts.length + 1];
                    System.arraycopy(adapterSslPorts, 0, newSslPorts, 0, adapterSslPorts.length);
                    System.arraycopy(new Integer[] { defaultSslPort }, 0, newSslPorts, adapterSslPorts.length, 1);
        	        defaultSslPort = null;
        	    }
        	    else if (defaultSslPorts != null) {
                    newSslPorts = new Integer[adapterSslPorts.length + defaultSslPorts.length];
                    System.arraycopy(adapterSslPorts, 0, newSslPorts, 0, adapterSslPorts.length);
                    System.arraycopy(defaultSslPorts, 0, newSslPorts, adapterSslPorts.length, defaultSslPorts.length);
        	    }
        	    else {
                    newSslPorts = adapterSslPorts;
                }
        	    defaultSslPorts = newSslPorts;
        	}
        }
        WebContainer wc = (WebContainer) (WebContainer.getWebContainer());
        Properties mappings = wc.getContextMappings();
        if (mappings == null) {
        	if (defaultSslPort != null) {
          	    mappedPort = defaultSslPort;
        	    }
        	    else if (defaultSslPorts != null) {
            	    mappedPort = defaultSslPorts[0];
        	    }
        } else {
        	    String portAddress = (String)mappings.get(contextRoot);
        	    if ((portAddress == null) && (defaultSslPort != null)) {
        	    	mappedPort = defaultSslPort;
        	    }
        	    else if ((portAddress == null) && (defaultSslPorts != null)) {
        	    	mappedPort = defaultSslPorts[0];
        	    }

        	    else if (portAddress!=null) {
        	        String checkPortValues = null;
        	        if (portAddress.indexOf(':') != -1) {
            	        StringTokenizer tempMappings = new StringTokenizer(portAddress, ":");
            	        tempMappings.nextToken();
            	        checkPortValues = tempMappings.nextToken();
        	        }
        	        else {
                        // pluginArgsTable has only the port
                        checkPortValues = portAddress;
                    }
        	        if (defaultSslPort!=null && checkPortValues!=null) {
        	            if(checkPortAccessibility(defaultSslPort.toString(), checkPortValues)) {
        	            	mappedPort = defaultSslPort;
        	            } else if (defaultSslPorts!=null) {
            	            // use the first matching port in the list
            	              for(int i = 0; i < defaultSslPorts.length; i++) {
                  	        	  // look for the first match
                  	        	  if(checkPortAccessibility(defaultSslPorts[i].toString(), checkPortValues))
                  	        	  {
                  	        		  mappedPort = defaultSslPorts[i];
                  	        		  break;
                  	        	  } // end if
                  	          } // end for
        	            } // end else if
        	        } else if (defaultSslPort==null && defaultSslPorts!=null && checkPortValues!=null) {
        	            // use the first matching port in the list
        	            for(int i = 0; i < defaultSslPorts.length; i++) {
            	        	  // look for the first match
            	        	  if(checkPortAccessibility(defaultSslPorts[i].toString(), checkPortValues))
            	        	  {
            	        		  mappedPort = defaultSslPorts[i];
            	        		  break;
            	        	  } // end if
            	          } // end for
        	        } // end else if
        	    } 
	    }
   	    return mappedPort;
	}
		
    // returns 0 when the mapping grants access, 1 when the address must still be checked,
    // -1 when the context root is not reachable here
    private synchronized int checkAccessibility (String contextRoot, String address, String port) {
    	// check that context root exists in properties that map contex to host:port
        WebContainer wc = (WebContainer) (WebContainer.getWebContainer());
        Properties mappings = wc.getContextMappings();

        // no virtual spaces anywhere in config
        if (mappings == null) {
            return 1;
        }


        String mapping = (String) mappings.get (contextRoot);

        // no virtual space defined here
        if (mapping == null) {
            return 1;
        }

        if (mapping.indexOf(':') != -1) {
            // got a vtualspace mapping
	        StringTokenizer tempMappings = new StringTokenizer(mapping, ":");
            String checkAddressValues = tempMappings.nextToken();
            String checkPortValues = tempMappings.nextToken();
            // check the address is correct (or '*' was set)
            if ((checkAddressValues.equalsIgnoreCase(address) || checkAddressValues.equalsIgnoreCase("*")) && checkPortAccessibility(port, checkPortValues)) { 
            	return 0;
            }
            // localhost address is special
            else if (!checkAddressValues.equalsIgnoreCase(address) && checkPortAccessibility(port, checkPortValues) && address.equalsIgnoreCase("localhost") ) { 
                return 1;
            }
            // * address always matches
            else if (!checkAddressValues.equalsIgnoreCase(address) && checkPortAccessibility(port, checkPortValues) && checkAddressValues.equalsIgnoreCase("*") ) { 
                return 0;
            }
            else {
                return -1;
            }
        }
        
        else {// pluginArgsTable has only the port
            if (checkPortAccessibility(port, mapping)) {
                return 1;
            }
        }
        return -1;
    }
    
    private boolean isLoopbackClient(HttpServletRequest request)
    {
      String remote = request.getRemoteAddr();
      if (remote == null) {
          return false;
      }
      try {
          return InetAddress.getByName(remote).isLoopbackAddress();
      }
      catch (UnknownHostException e) {
          return false;
      }
    }

    private boolean checkPortAccessibility(String checkTokenPort, String virtualPort)
    {
      StringTokenizer  tempPort = new StringTokenizer(virtualPort, "[,]");
      if (!tempPort.hasMoreTokens()) {
          // format was wrong, cannot prevent access
          return true;
      }
      while (tempPort.hasMoreTokens()) {
    	String tempTokenPort = tempPort.nextToken();
  		// * was specified, return all access
  		if (tempTokenPort.equalsIgnoreCase("*")){ 
    		return true;
  		}
  		// otherwise the port has to match one of the listed ports
  		else  if (tempTokenPort.equalsIgnoreCase(checkTokenPort)){ 
  			return true;
  		}
      }
      return false;
    }    
    
    private String getContextRoot(String requestURI) {
    	if ( requestURI == null ){
    		return null; 
    	}
    	
    	StringTokenizer uriTokens = new StringTokenizer(requestURI, "/");
        if  ( !uriTokens.hasMoreTokens() && requestURI.equalsIgnoreCase("/"))
	    {  
	      return requestURI;
	    }
	
	    String context_root = "/".concat(uriTokens.nextToken());
	
	    return context_root;
    }

 private String handleLogin(HttpServletRequest req, HttpServletResponse res)
 		throws IOException, SecurityViolationException
    {
		HttpSession session = req.getSession(true);
	    FormLoginInfo info = (FormLoginInfo)((IHttpSession)session).getSecurityInfo();

        // Obtain login configuration for application
    	LoginConfig loginConfig = appConfig.getLoginConfig();
    	String username = null;
    	String password = null;
    	String ltpaToken = null;
    	
    	//check if auth token was sent and if SSO is enabled
    	//if auth token is present, this token needs to be used
    	//for subsequent authentications
    	if(WebContainer.isSSOEnabled()) {
    		Cookie[] cookies = req.getCookies();
    		if (cookies != null) {
    			for(int i = 0; i < cookies.length; i++) {
    				if(cookies[i].getName().equalsIgnoreCase("LtpaToken")) {
    					ltpaToken = cookies[i].getValue();
    				}
    			}
    		}
    	}
    	
        if (info != null)
        {
          username = info.getUsername();
          password = info.getPassword();
        }
        else {
        	String sessionId = req.getSession().getId();
        	String token = SessionUserRegistry.instance().getSessionToken(sessionId);
        	if (token!=null) {
        		// token format: username#password[#ltpaToken]
        		int index =  token.indexOf("#");
        		username = token.substring(0, index);
        		int ltpaIndex = (WebContainer.isSSOEnabled() && token.lastIndexOf("#") > index) ? token.lastIndexOf("#") : -1;
        		if (ltpaIndex==-1) {
        			password = token.substring(index+1);
        		}
        		else {
        			password = token.substring(index+1, ltpaIndex);
        		}
        		if (WebContainer.isSSOEnabled() && ltpaToken==null) {
        			if (ltpaIndex > 0) {
            			ltpaToken = token.substring(ltpaIndex+1);        				
        			}
        		}
        	}
        }
        
		UserAuthContext authContext = null;
		authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
		if(authContext != null) {
			if(username != null) 
				authContext.setUser(username);
			if(req.getLocale() != null)
				authContext.setProperty("locale", req.getLocale());
		} else {
			authContext = (UserAuthContext)UserAuthContext.getInstance();    	  
			if(username != null) 
				authContext.setUser(username);
			if(req.getLocale() != null)
				authContext.setProperty("locale", req.getLocale());
			UserAuthContext.setCurrentContext(authContext);
		}

        // If this application is not secured, we're done.
        if (!appConfig.isSecurityEnabled()) {
            return username;
        }
        
        if (username != null && password != null) {
            return handleFormLogin(req, res, info, loginConfig, username, password, ltpaToken);
        }

        // There were either no credentials in the session, or it was not
        // a login request, so either send error or redirect.

        ServletRequest r = ServletUtil.unwrapRequest(req);
        if (loginConfig != null)
            ((IPrivateRequestAttributes)r).setPrivateAttribute("AUTH_TYPE",  loginConfig.getAuthMethod());

        String loginPage = (loginConfig != null) ? loginConfig.getFormLoginPage() : null;
        if(loginPage != null) {
            StringBuffer reqURL =  HttpUtils.getRequestURL(req);
            
            if (req.getQueryString() != null) 
            {
              // we need to save off the queryString too.
              reqURL.append("?");
              reqURL.append(req.getQueryString());
            }    
            String storedReq = reqURL.toString();
            
            if(info == null) {
              info = new FormLoginInfo();
            }
            info.setRefererURL(storedReq);
            ((IHttpSession)session).putSecurityInfo(info);
            redirectLogin(loginPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
            return null;
        } else {
        	return handleBasicLogin(req, res, loginConfig, username, password, ltpaToken);
        }
    }    

private void authorizeLogin(HttpServletRequest request, String username, LoginConfig loginConfig, List roles) throws SecurityViolationException {



	UserAuthContext authContext = null;
	authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
	if(authContext != null) {
		if(roles != null) {
			authContext.setRoles(roles);
		}
	} else {
		authContext = (UserAuthContext)UserAuthContext.getInstance();    	  
		if(username != null) 
			authContext.setUser(username);
		if(request.getLocale() != null) 
			authContext.setProperty("locale", request.getLocale());
		if(roles != null) {
			authContext.setRoles(roles);
		}
		UserAuthContext.setCurrentContext(authContext);
	}

	// If this application is not secured, we're done.
	if (!appConfig.isSecurityEnabled()) {
		return;
	}

	boolean authorized = false;	
	authorized = authEngine.authorize(appConfig, request, username, roles);  


	if(!authorized) { 
		Map errorPages = appConfig.getCodeErrorPages();
		ErrorPage ep = (ErrorPage)errorPages.get(new Integer("403"));

		if(ep == null) {
			throw new SecurityViolationException("Access to this resource is denied.",
					HttpServletResponse.SC_FORBIDDEN);
		}
		String loc = ep.getLocation();      

		redirectLogin(loc, request.getContextPath(), "Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);		
	}


}

 private String handleFormLogin(HttpServletRequest req, HttpServletResponse res, FormLoginInfo info, LoginConfig loginConfig, 
 		 String username, String password, String ltpaToken) throws SecurityViolationException
 {

	 boolean authenticated = false;
	   
	 // if we pulled a token out and it is SSO supported, then no
	 // need to authenticate user with basic auth.  Instead, validate token
	 if (WebContainer.isSSOEnabled() && ltpaToken!=null) {
		 authenticated = authEngine.validateToken(username, ltpaToken);
	 }

	 // token was not validated, then going to authenticate via basic auth.

	 if (!authenticated) {
		 authenticated = authEngine.authenticate(username, password);
	 }
	 // attempted authentication failed, send the error page.
	 if (authenticated == false) {           

		 // If any stale data is hanging around, clean it up
		 UserAuthContext authContext = null;
		 authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
		 if(authContext != null) {
			 authContext.clear();
		 }
		 String errorPage = loginConfig.getFormErrorPage();
		 if(errorPage == null) {
			 SecurityViolationException ex = new SecurityViolationException("Login Failed.",
					 HttpServletResponse.SC_UNAUTHORIZED);
			 throw ex;
		 }
            
		 redirectLogin(errorPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
	 } else {

		 // authentication succeeded 
		 
		 // SSO support: generate the ltpa token here

		 SecurityContext.setUser(username); 

		 String sessionId = req.getSession().getId();
		 String token = username.concat("#").concat(password);
		 if (WebContainer.isSSOEnabled() && ltpaToken==null) {
			 ltpaToken = authEngine.generateToken(username, password);
			 Cookie cookie = new Cookie("LtpaToken", ltpaToken);
			 cookie.setPath(req.getContextPath());
			 res.addCookie(cookie);
		 }
		 if (ltpaToken!= null) {
			 token = token.concat("#").concat(ltpaToken);
		 }
		 SessionUserRegistry.instance().setSessionToken(sessionId, token);
           
		 StringBuffer reqURL =  HttpUtils.getRequestURL(req);
           
		 if (req.getQueryString() != null) 
		 {
			 // we need to save off the queryString too.
			 reqURL.append("?");
			 reqURL.append(req.getQueryString());
		 }    
		 String storedReq = reqURL.toString();
           
		 if(info != null) {
			 info.setRefererURL(storedReq);
		 }           
	 } 
	 return username;
 }      
    
 private String handleBasicLogin(HttpServletRequest req, HttpServletResponse res, LoginConfig loginConfig, 
		  String username, String password, String ltpaToken) throws IOException, SecurityViolationException
  {
    boolean authenticated = false;

  	String hdrValue = null;
  	hdrValue = req.getHeader(AUTHORIZATION_HEADER);
  	if (hdrValue != null && hdrValue.startsWith("Basic "))
  	{
  		hdrValue = Base64Coder.base64DecodeNew(hdrValue.substring(6));
  		int idx = hdrValue.indexOf(':');
  		if (idx < 0) 
  		{
  			// Did not find valid username/password info - send 401.
  			if (tc.isDebugEnabled()) 
  				Tr.debug(tc, "Failed to find username/password info -- Sending 401.");
  			throw new SecurityViolationException(null, HttpServletResponse.SC_UNAUTHORIZED);
  		}

  		if (hdrValue != null) {
  			username = hdrValue.substring(0, idx);
  			password = hdrValue.substring(idx+1);
  		} else {
      	      String sessionId = req.getSession().getId();
      	      String token = SessionUserRegistry.instance().getSessionToken(sessionId);
      	      if (token!=null) {
      	    	int index =  token.indexOf("#");
      	    	username = token.substring(0, index);
              	int ltpaIndex = token.indexOf("#", index+1);
              	username = token.substring(0, index);
              	if (ltpaIndex==-1) {
              		password = token.substring(index+1);
              	}
              	else {
              		password = token.substring(index+1, ltpaIndex);
              	}
      		    if (WebContainer.isSSOEnabled() && ltpaToken==null) {
          			if (ltpaIndex > 0) {
              			ltpaToken = token.substring(ltpaIndex+1);        				
          			}
      		    }
      	      }
        }
        
        // if we pulled a token out and it is SSO supported, then no
    	// need to authenticate user with basic auth.  Instead, validate token
		if (WebContainer.isSSOEnabled() && ltpaToken!=null) {
			authenticated = authEngine.validateToken(username, ltpaToken);
		}

        // token was not validated, then going to authenticate via basic auth.
		if (!authenticated) {
			authenticated = authEngine.authenticate(username, password);
		}
  		if (authenticated) {
  			SecurityContext.setUser(username);
  			UserAuthContext authContext = null;
  			authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
  			if (authContext != null) {
  				if (username != null) 
  					authContext.setUser(username);
  				if (req.getLocale() != null) 
  					authContext.setProperty("locale", req.getLocale());
  			} else {
  				authContext = (UserAuthContext)UserAuthContext.getInstance();    	  
  				if (username != null) 
  					authContext.setUser(username);
  				if (req.getLocale() != null) 
  					authContext.setProperty("locale", req.getLocale());
  				UserAuthContext.setCurrentContext(authContext);
  			}
            if (WebContainer.isSSOEnabled() && ltpaToken==null) {
            	ltpaToken = authEngine.generateToken(username, password);
            	Cookie cookie = new Cookie("LtpaToken",ltpaToken);
            	 cookie.setPath(req.getContextPath());
              	res.addCookie(cookie);
            }
            String sessionId = req.getSession().getId();
            String token = username.concat("#").concat(password);
            if (ltpaToken!= null) {
            	token = token.concat("#").concat(ltpaToken);
            }
            SessionUserRegistry.instance().setSessionToken(sessionId, token);
            return username;
  		} else {
  			// Did not find valid username/password info - send 401.
  			if (tc.isDebugEnabled()) 
                            Tr.debug(tc, "Failed to authenticate username/password info -- Sending 401.");
  			
  			// If any stale data is hanging around, clean it up
    		UserAuthContext authContext = null;
    		authContext = (UserAuthContext)UserAuthContext.getCurrentContext();
    		if(authContext != null) {
    			authContext.clear();
    		}
  			SecurityViolationException ex = new SecurityViolationException("Login Failed.",
  					HttpServletResponse.SC_UNAUTHORIZED);
  			throw ex;
  		}
  	}

  	if (tc.isDebugEnabled())
  		Tr.debug(tc, "basic 401");

  	String authenticateHdr = null;
  	String realm = (loginConfig != null) ? loginConfig.getRealmName() : null;
  	if(realm != null) {
  		authenticateHdr = new StringBuffer("Basic realm=\"")
  		.append(realm).append("\"").toString();
  	} else
  		authenticateHdr = "Basic";

  	res.setHeader(AUTHENTICATION_HEADER, authenticateHdr);   
  	SecurityViolationException ex = new SecurityViolationException(null, HttpServletResponse.SC_UNAUTHORIZED);
  	throw ex;	 
  }
 
     private void redirectLogin(String page, String contextPath, String errorMsg, int errorCode) throws SecurityViolationException
     {
      StringBuffer path = new StringBuffer(contextPath);
      path.append(contextPath.equals("/") ? (page.startsWith("/") ? page.substring(1) : page )
            : page);
      SecurityViolationException ex = new SecurityViolationException(errorMsg, errorCode);
      ex.setRedirectURL(path.toString());

      throw ex;	 
     }
  
  
}
