/*
 * A cancellable Bukkit player event that carries the rewarded player, an unadjusted reward amount
 * and the entity that was killed. Listeners can read these values and cancel the event.
 */
package us.dalralix.currencydrops.event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BountyEvent extends PlayerEvent implements Cancellable {
	/**
	 * Bukkit reads the same shared list through the static getHandlerList and the instance
	 * getHandlers.
	 */
	private final static HandlerList handlers = new HandlerList();
	protected double rewardRaw;
	/**
	 * Protected so subclasses can narrow its type, as PlayerBountyEvent does.
	 */
	protected Entity victim;
	private boolean cancelled;

	public BountyEvent(Player who, double rewardRaw, Entity victim) {
		super(who);
		this.rewardRaw = rewardRaw;
		this.victim = victim;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public double getRawReward() {
		return rewardRaw;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public Entity getVictim() {
		return victim;
	}

	public HandlerList getHandlers() {
		return handlers;
	}
}
