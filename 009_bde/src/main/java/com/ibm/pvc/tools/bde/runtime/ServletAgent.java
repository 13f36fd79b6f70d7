package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class ServletAgent {
	private String host;
	private String port;
	
	String EDMS_HOST_PORT="";
	String HOST_PORT="";
	private static String HTTP="http://";
	private static String SERVLET_URL="/osgiagentservlet";
	private static String DEVICE_INFO_PATH="/DeviceInfo";
	private static String STATUS_PATH="/Status";
	private static String CONNECT_SERVER_PATH="/ConnectAgentToServer2";
	String url;
	
	public ServletAgent(String host, String port) throws UnknownHostException{
		this.host=host;
		this.port=port;
		// For example, "localhost" and "8777" give "localhost:8777". A null host becomes "null".
		this.HOST_PORT=new StringBuffer(String.valueOf(host)).append(":").append(port).toString();
		setEDMS();
	}
	
	private void setEDMS() throws UnknownHostException{
	    // Fails before any URL is read when the DMS service does not report OK.
	    if(!DMSClientManager.getDefault().isServiceOK())
	        throw new UnknownHostException("Required service is not available");
		this.url=DMSClientManager.getServletURL();
		int dms_tail;

		dms_tail=url.lastIndexOf("/");
		EDMS_HOST_PORT=url.substring(7, dms_tail);
		
		return;
	}
	
	/********************************************************************************\
	   Method Name:  FindDeviceName
	   Method Type:  Parsing
	   Description:  This function parses the device name from the message received from 
	   				 the /DeviceInfo request
	   Signature:    @param	None.
	   Return Value: @return A String that contains the Device Name.
	\********************************************************************************/
	public String FindDeviceName() throws IOException{
		String device_name=null;
		String url_str;
		boolean test_string=false;

		/* Set URL and open connection */
		url_str=new StringBuffer(HTTP).append(HOST_PORT).append(SERVLET_URL).append(DEVICE_INFO_PATH).toString();
		URL req_url=new URL(url_str);
		HttpURLConnection conn=(HttpURLConnection)req_url.openConnection();
		
		/* Set parameter in header for connection */
		conn.setRequestProperty("accept-language", "en_US");
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		
		/* Get ready for data coming from servlet */
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		String line;
		
		/* Get device name from data coming from servlet */
		while((line=rd.readLine())!=null&&(!test_string)){
			if(line.startsWith("  <TD ALIGN=LEFT  HEIGHT=35><B>")){
				// Takes the text between the first <B> and the last </B>. For example, "  <TD
				// ALIGN=LEFT  HEIGHT=35><B>dev1</B>" gives "dev1".
				device_name=line.substring(line.indexOf("<B>")+3, line.lastIndexOf("</B>"));
				test_string=true;
			}
		}
		
		rd.close();
		conn.disconnect();
		return device_name;
	}
	
	/********************************************************************************\
	   Method Name:  Fillin
	   Method Type:  Parsing
	   Description:  This function kicks off by clicking the update account button. Thus, 
	   				 filling in the required parameters for the request url
	   Signature:    @param	None.
	   Return Value: @return void 
	\********************************************************************************/
	public void Fillin() throws IOException{
		String url_str;

		/* Set URL and open connection */
		url_str=new StringBuffer(HTTP).append(HOST_PORT).append(SERVLET_URL).toString();
		URL url=new URL(url_str);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		
		/* Set parameters in header for connection */
		conn.setRequestProperty("accept-language", "en_US");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.connect();
		
		/* Get ready for data going to servlet */
		BufferedWriter wr=new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		
		/* Fill in parameters needed to send to servlet for account update */
		StringBuffer param=new StringBuffer();

		param.append("ClientPW=");
		param.append("");
		param.append("&");
		param.append("UserName=");
		param.append("");
		param.append("&");
		param.append("ServerPW=");
		param.append("");
		param.append("&");
		param.append("AddrType=");
		param.append("2");
		param.append("&");
		param.append("ServerAddress1=");
		// The server address taken from the DMS servlet URL in setEDMS.
		param.append(EDMS_HOST_PORT);
		param.append("&");
		param.append("ServerAddress2=");
		param.append("dmserver/SyncMLDMServlet");
		param.append("&");
		param.append("AccountID=");
		param.append("SampleAccount");
		param.append("&");
		param.append("DefaultAccountCheckbox=");
		param.append("DefaultAccountID");
		param.append("&");
		param.append("controlAgent=");
		param.append("Update Account");

		// The POST completes when the input stream is opened below. An HTTP error status then
		// surfaces as IOException.
		wr.write(param.toString());
		wr.flush();
		wr.close();
		
		/* Get ready for data coming from servlet */
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		rd.close();
		conn.disconnect();
		
		return;
	}
	
	/********************************************************************************\
	   Method Name:  WaitTillJobComplete
	   Method Type:  Parsing
	   Description:  After kicking off sync session, this function checks for remote agent
	   				 status until the agent stops refreshing. If the agent is reported
	   			     idle more than 5 times, then, state connection error.
	   Signature:    @param	milisec	The delay before each status query.
	   Return Value: @return void 
	\********************************************************************************/
	public void WaitTillJobComplete(int milisec) throws IOException{
		boolean notdone=false, notdead=false;
		String status;
		int i=0;

		/* Checking status, after received idle, update connection */
		while(!notdone&&(!notdead)){
			status=getStatus(milisec);
			if(status==null)
				throw new IOException("Internal Error: Can not get device agent status");
			else if(status.equalsIgnoreCase("idle")){
				i=i+1;
				KicktoConnect();
			}
			else if(status.equalsIgnoreCase("StopRefreshing"))
				notdone=true;

			// Throws on the sixth idle reply, when the count reaches 6.
			if(i>5)
				throw new IOException("Connection Error: device agent can't connect back");
		}
		return;
	}
	
	/********************************************************************************\
	   Method Name:  KicktoConnect
	   Method Type:  Parsing
	   Description:  This function checks for connection setting to the remote runtime
	   Signature:    @param	N/A
	   Return Value: @return void 
	\********************************************************************************/
	public void KicktoConnect() throws IOException{
		String url_str;

		/* Set URL and open connection */
		url_str=new StringBuffer(HTTP).append(HOST_PORT).append(SERVLET_URL).append(CONNECT_SERVER_PATH).toString();
		URL url=new URL(url_str);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		
		/* Set parameter in header for connection */
		conn.setRequestProperty("accept-language", "en_US");
		conn.setRequestMethod("GET");
		// The request completes only when the input stream is opened below, and an HTTP error
		// status then throws IOException. The reply is not read.
		conn.connect();
		
		/* Get ready for data coming from servlet  */		
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		rd.close();
		conn.disconnect();
		return;
	}
	
	/********************************************************************************\
	   Method Name:  getStatus
	   Method Type:  Parsing
	   Description:  Gets run time (channel) status after kicking off sync session
	   Signature:    @param	 milisec The delay before querying the status
	   Return Value: @return String status 
	\********************************************************************************/
	public String getStatus(int milisec) throws IOException{
		String url_str, status=null;
		boolean test_string=false;
		
		// An interrupted sleep is logged and null is returned, which WaitTillJobComplete turns
		// into an IOException.
		try {
			/* sleep here is for letting the channel information loaded */
			Thread.sleep(milisec);
						
			/* Set URL and open connection */
			url_str=new StringBuffer(HTTP).append(HOST_PORT).append(SERVLET_URL).append(STATUS_PATH).toString();
			URL url=new URL(url_str);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			
			/* Set parameter in header for connection */
			conn.setRequestProperty("accept-language", "en_US");
			conn.setRequestMethod("GET");
			conn.connect();
			
			/* Get ready for data coming from servlet  */
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			
			/* Get status for sync session */
			while((line=rd.readLine())!=null&&(!test_string)){
				if(line.startsWith("<TD ALIGN=CENTER><B>Agent Status: Idle")){
					status="idle";
					test_string=true;
				}
				else if(line.startsWith("<TD ALIGN=CENTER><B>Agent Status:")){
					status="StopRefreshing";
					test_string=true;
					continue;
				}
				if(line.startsWith("  <TD ALIGN=CENTER BGCOLOR=#FFFFFF>")){
					status="Refreshing";
					test_string=true;
				}
			}
			rd.close();
			conn.disconnect();
		} catch (InterruptedException e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0045E"), e); //$NON-NLS-1$
		}
		
		return status;
	}
}
