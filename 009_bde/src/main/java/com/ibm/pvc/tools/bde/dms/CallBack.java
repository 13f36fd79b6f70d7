package com.ibm.pvc.tools.bde.dms;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallBack extends HttpServlet {

	public static final String SERVLET_URI = "/agentCallBack"; //$NON-NLS-1$

	public static final String JOB_TYPE = "job_type"; //$NON-NLS-1$

	public static final String NOTIFICATION_ID = "notificationID"; //$NON-NLS-1$

	public static final String STATUS = "status"; //$NON-NLS-1$

	public static final String JOB_ID = "jobID"; //$NON-NLS-1$

	public static final String DEVICE_ID = "deviceID"; //$NON-NLS-1$

	/**
	 * Receives get requests for default page.
	 * 
	 * @param req
	 *            servlet request information
	 * @param res
	 *            servlet response information
	 * @exception ServletException
	 *                servlet level error
	 * @exception IOException
	 *                I/O level error
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
			StringTokenizer stringtoken = new StringTokenizer(req.getQueryString(), "&");
			long notid = Long.parseLong(req.getParameter(NOTIFICATION_ID));
			String jobType = req.getParameter(JOB_TYPE);
			String status = req.getParameter(STATUS);
			long jobID = Long.parseLong(req.getParameter(JOB_ID));
			long deviceID = Long.parseLong(req.getParameter(DEVICE_ID));

			DMSClientManager.getDefault().processNotification(notid, jobType, status, jobID, deviceID);
		} catch (Exception error) {
			//THROW EXCEPTION BACK TO SERVER
			throw new ServletException(error);
		}
	}
}
