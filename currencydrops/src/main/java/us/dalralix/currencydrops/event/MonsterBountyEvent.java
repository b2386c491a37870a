package us.dalralix.currencydrops.event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Called before a mob kill reward is paid. Cancelling it stops the reward.
 */
public class MonsterBountyEvent extends BountyEvent {
	private final double rewardMultiplier;

	public MonsterBountyEvent(Player who, Entity victim, double rewardRaw, double rewardMultiplier) {
		super(who, rewardRaw, victim);
		this.rewardMultiplier = rewardMultiplier;
	}

	public double getRewardMultiplier() {
		return rewardMultiplier;
	}
}
