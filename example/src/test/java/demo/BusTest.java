/*
 * Starts one Spring context that acts as both the web application and node1 of the RMI bus. The
 * tests call the bus from the action base class and from BusServiceUtil. They check that bean
 * names are indexed in lower case, with greetservice as the only entry and mapped to node1. They
 * also check that a blank service name is refused and that a remote exception arrives as
 * IllegalArgumentException.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bs.restframework.busway.config.BusConfiguration;
import com.bs.restframework.busway.util.BusServiceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * RMI总线：一个上下文同时作为Web应用和 rmi-node.xml 的节点 node1
 */
public class BusTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		// Both files load into one context, so node1's beans live in the same process as the
		// caller.
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml", "rmi-node.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static HashMap<String, Object> name(String value) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", value);
		return params;
	}

	@Test
	public void execRmiCallsTheBeanOnTheNode() {
		assertEquals("Hello Li from node1", new UserAction().execRMI("greetService", "greet", name("Li")));
		// The lower-case name reaches the same bean as greetService above.
		assertEquals("Hello Wu from node1", BusServiceUtil.executeRMI("greetservice", "greet", name("Wu"), null));
	}

	@Test
	public void beansAreIndexedLowerCasedAndOthersGoToTheBusList() {
		BusConfiguration bus = ctx.getBean(BusConfiguration.class);
		assertEquals(Arrays.asList("node1"), bus.getSortMapBusItemList().get("greetservice"));
		// greetservice is the only entry here, yet useraction, which is not listed, still answers
		// the call below.
		assertEquals(1, bus.getSortMapBusItemList().size());
		Map<?, ?> rls = (Map<?, ?>) BusServiceUtil.executeRMI("useraction", "hello", name("Li"));
		assertEquals("Hello Li", rls.get("msg"));
	}

	@Test
	public void blankBeanNameIsRefused() {
		try {
			new UserAction().execRMI(" ", "greet", name("Li"));
			fail();
		} catch (IllegalArgumentException e) {
			// The message is compared exactly, so rewording it breaks this check.
			assertEquals("请先设定远程服务名!", e.getMessage());
		}
	}

	@Test
	public void remoteFailureReachesTheCaller() {
		try {
			BusServiceUtil.executeRMI("useraction", "fail", name("Li"));
			fail();
		} catch (IllegalArgumentException e) {
			// The IllegalStateException thrown by fail arrives as IllegalArgumentException, and
			// its message still contains the original text.
			assertTrue(e.getMessage(), e.getMessage().contains("示例错误"));
		}
	}
}
