// Part of the stand-in for the game server and its API (see README.md).
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityEvent;

/** Fired whenever an entity is added to a world, also when it comes in with a loaded chunk. */
public class EntityAddToWorldEvent extends EntityEvent {

    public EntityAddToWorldEvent(Entity entity) {
        super(entity);
    }
}
