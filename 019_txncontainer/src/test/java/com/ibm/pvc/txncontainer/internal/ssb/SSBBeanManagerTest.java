package com.ibm.pvc.txncontainer.internal.ssb;

import static org.junit.Assert.assertSame;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.junit.Test;

/**
 * The stateless session bean pool, with a local home and object as the deploy tool generates them.
 */
public class SSBBeanManagerTest {

	static {
		// without OSGi the container logs to the console
		System.setProperty("eejb.logging.logwriters",
				"com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error");
	}

	/** The bean's ejbCreate, inherited from its superclass, already has the session context. */
	@Test
	public void ejbCreateRunsWithTheSessionContext() {
		SSBBeanManager manager = new SSBBeanManager(Home.class.getName(), null, Bean.class.getName());
		PVCSSBContext context = manager.getPooledSessionContext();
		assertSame(context, ((Bean) context.getSessionBean()).contextInEjbCreate);
	}

	public static class Home extends SSBLocalHomeImpl {
		public Home(SSBBeanManager beanManager) {
			super(Local.class, beanManager);
		}

		public String getJNDIName() {
			return "ejb/test/Bean";
		}
	}

	public static class Local extends SSBLocalObjectImpl {
		public Local(Home home) {
			super(home);
		}
	}

	public static class BaseBean implements SessionBean {
		SessionContext context;
		SessionContext contextInEjbCreate;

		public void ejbCreate() {
			contextInEjbCreate = context;
			context.getEJBLocalObject();
		}

		public void setSessionContext(SessionContext context) {
			this.context = context;
		}

		public void ejbActivate() throws EJBException {
		}

		public void ejbPassivate() throws EJBException {
		}

		public void ejbRemove() throws EJBException {
		}
	}

	public static class Bean extends BaseBean {
	}
}
