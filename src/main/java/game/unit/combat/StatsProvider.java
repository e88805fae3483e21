/*
 * What an Attack needs from its source: a callback for damage dealt and the actor doing the
 * attacking.
 */
package game.unit.combat;

import game.battle.Actor;

public interface StatsProvider {
   void applyDamage(int damage);

   Actor getOwner();
}
