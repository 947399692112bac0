/*
 * Wraps a geekDecision string; the constructor always overwrites the empty-string initializer.
 */
package cn.lornevan.geek.event;

public class GeekDecisionEvent {
	String geekDecision = "";
	public GeekDecisionEvent(String geekDecision) {
		this.geekDecision = geekDecision;
	}
	public String getGeekDecision() {
		return geekDecision;
	}
	public void setGeekDecision(String geekDecision) {
		this.geekDecision = geekDecision;
	}

}
