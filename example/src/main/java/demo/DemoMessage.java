/*
 * Receives messages as an OnMessage listener, logs each one and keeps the latest twenty in a
 * synchronized list, which readers get as a snapshot copy.
 */
package demo;

import com.bs.restframework.jms.OnMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息到达后执行：记录日志并保留最近的消息
 */
public class DemoMessage implements OnMessage {

	private static Logger log = LoggerFactory.getLogger(DemoMessage.class);

	private List<Object> values = Collections.synchronizedList(new ArrayList<Object>());

	@Override
	public void onMessage(Object msgValue) {
		log.info("demoMessage 收到消息:{}", msgValue);
		// Appending keeps arrival order; when the 21st value arrives, index 0, the oldest, is
		// dropped.
		values.add(msgValue);
		if (values.size() > 20) {
			values.remove(0);
		}
	}

	public List<Object> getValues() {
		// Copying through the synchronized list's toArray takes the snapshot under its lock, so
		// callers can iterate without racing onMessage.
		return new ArrayList<Object>(values);
	}
}
