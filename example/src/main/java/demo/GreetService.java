/*
 * Answers bus calls with a greeting that names the caller and this node.
 */
package demo;

/**
 * RMI节点上供总线调用的服务
 */
public class GreetService {

	public String greet(String name) {
		return "Hello " + name + " from node1";
	}
}
