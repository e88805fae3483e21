/*
 * Base for leveled parts: Growth raises version, then calls refresh() and then prepare().
 */
package game.unit.combat;

public abstract class Component {
   public short version;

   public abstract void refresh();

   public abstract void prepare();
}
