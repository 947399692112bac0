/*
 * Wraps one bossDecision string as an event payload; it is set at construction and replaceable
 * through the setter.
 */
package cn.lornevan.geek.event;

public class BossDecisionEvent {

	private String bossDecision;

	public BossDecisionEvent(String bossDecision) {
		this.bossDecision = bossDecision;
	}

	public String getBossDecision() {
		return bossDecision;
	}

	public void setBossDecision(String bossDecision) {
		this.bossDecision = bossDecision;
	}

}
