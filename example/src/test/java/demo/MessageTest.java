/*
 * Sends two values through embedded ActiveMQ and checks that the demoMessage listener gets them in
 * send order.
 */
package demo;

import static org.junit.Assert.assertEquals;

import com.bs.restframework.jms.AMQ551MsgSend;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 消息：AMQ551MsgSend 经内嵌的 ActiveMQ 到 OnMessage bean
 */
public class MessageTest {

	@Test
	public void sentValuesReachTheOnMessageBeanInOrder() throws Exception {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext.xml")) {
			DemoMessage demo = ctx.getBean(DemoMessage.class);
			AMQ551MsgSend.sendMsg("demoMessage", "first");
			AMQ551MsgSend.sendMsg("demoMessage", 2);
			// Delivery is asynchronous, so the loop polls up to 100 times every 50 ms, about 5
			// seconds, before comparing.
			for (int i = 0; i < 100 && demo.getValues().size() < 2; i++) {
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList("first", 2), demo.getValues());
		}
	}
}
