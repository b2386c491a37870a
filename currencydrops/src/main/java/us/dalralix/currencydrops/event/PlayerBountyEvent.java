/*
 * Bounty event for a kill whose victim is a player.
 */
package us.dalralix.currencydrops.event;

import org.bukkit.entity.Player;

public class PlayerBountyEvent extends BountyEvent {

	public PlayerBountyEvent(Player who, double rewardRaw, Player victim) {
		super(who, rewardRaw, victim);
	}

	@Override
	public Player getVictim() {
		// The cast cannot fail because the constructor accepts only a Player.
		return (Player) victim;
	}
}
