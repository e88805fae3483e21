/*
 * Base behaviour for battle actors that walk a tile path: it keeps a byte state with the previous
 * one and a change hook, and it owns a PathWalker and an Overlay drawn over the sprite. A walk
 * starts with moveTo, which has the PathWalker plan a path to a screen point. After that,
 * stepMover, checkArrival or approach call advance once per frame; advance moves the position and
 * returns flags that are turned into state and facing. The moving flag is set by moveTo and
 * cleared only in checkArrival on arrival. checkCommand relies on that flag to hold command 0x85
 * until the walk ends.
 */
package game.actor;

import app.sprite.Animation;
import game.battle.Actor;
import game.battle.Overlay;
import game.board.Cell;

import javax.microedition.lcdui.Graphics;

public abstract class Creature extends Actor
{
	protected Overlay overlay;
	private byte state;
	private byte prevState;
	public static Animation sprites;
	public PathWalker mover;
	protected boolean moving=false;
	public String name="null";
	public int nameColor=0xFFFF00;

	/**
	 * The new state is assigned before onStateChanged runs, so the hook can read getState() and
	 * getPrevState(). Setting the current state again touches neither the previous state nor the
	 * hook.
	 */
	protected final void setState(byte state)
	{
		if(this.state==state)
		{
			return;
		}

		this.prevState=this.state;
		this.state=state;
		this.onStateChanged(state);
	}

	protected byte getState()
	{
		return this.state;
	}

	protected byte getPrevState()
	{
		return prevState;
	}

	/**
	 * getMoveSpeed and getMaxSpeed return this value, and PathWalker uses them as the per-step
	 * vertical and horizontal move and as the arrival tolerance.
	 */
	protected byte speed=5;

	protected void onStateChanged(byte state)
	{
	}

	public Creature()
	{
		overlay=new Overlay(this);
		mover=new PathWalker(this);
	}

	// advance() reports 0x10 on arrival, otherwise 0x20 plus bits for the next heading
	protected byte stepMover()
	{
		byte flag=this.mover.advance();
		// Arrival is tested first, then bit 1 maps to direction 3, bit 2 to direction 4, bit 4 to
		// direction 1 and bit 8 to direction 2. Horizontal bits win when two are set, so 0x2A
		// turns the creature to direction 4.
		if((flag&0x10)!=0)
		{
			this.setState((byte)1,direction);
		}else if((flag&1)!=0)
		{
			this.setState((byte)2,(byte)3);
		}else if((flag&2)!=0)
		{
			this.setState((byte)2,(byte)4);
		}else if((flag&4)!=0)
		{
			this.setState((byte)2,(byte)1);
		}else if((flag&8)!=0)
		{
			this.setState((byte)2,(byte)2);
		}else if((flag&0x20)!=0)
		{
			this.setState((byte)2,direction);
		}
		return flag;
	}

	protected void checkArrival()
	{
		// This is the only place moving is cleared, on the arrival flag; isStill and checkCommand
		// wait on it.
		byte flag=stepMover();
		if((flag&0x10)!=0)
		{
			moving=false;
		}
	}

	public void moveTo(int x,int y)
	{
		// moving is set even when setScreenTarget plans nothing (no map, or already on that tile);
		// the next advance, with whatever path is held, then decides whether arrival is reported.
		mover.setScreenTarget(x,y);
		moving=true;
	}

	public final boolean isNear(Actor target,int range)
	{
		// This is a square test, inclusive at the edge: with range 10, offsets (10,-3) pass and
		// (11,0) fail.
		if(Math.abs(getX()-target.getX())>range)
		{
			return false;
		}
		if(Math.abs(getY()-target.getY())>range)
		{
			return false;
		}

		return true;
	}

	protected void approach(Actor target)
	{
		// Flags are handled as in stepMover, but on arrival a new path is planned to the target's
		// current position, so repeated calls keep following a target that moves. A null target
		// just stops there.
		byte flag=this.mover.advance();
		if((flag&0x10)!=0)
		{
			this.setState((byte)1,direction);
			if(target!=null)
			{
				this.moveTo(target.getX(),target.getY());
			}
		}else if((flag&1)!=0)
		{
			this.setState((byte)2,(byte)3);
		}else if((flag&2)!=0)
		{
			this.setState((byte)2,(byte)4);
		}else if((flag&4)!=0)
		{
			this.setState((byte)2,(byte)1);
		}else if((flag&8)!=0)
		{
			this.setState((byte)2,(byte)2);
		}else if((flag&0x20)!=0)
		{
			this.setState((byte)2,direction);
		}
	}

	public boolean moveX(int step)
	{
		// Non-zero steps are clamped to the map's clip area by clampMoveX, whose result is
		// returned; moveY discards the matching result.
		if(step!=0)
		{
			return clampMoveX(step,Actor.map.getClipX(),Actor.map.getClipWidth());
		}

		return false;
	}

	public void moveY(int step)
	{
		if(step!=0)
		{
			clampMoveY(step,Actor.map.getClipY(),Actor.map.getClipHeight());
		}
	}

	public boolean isStill(Cell command)
	{
		return !this.moving;
	}

	public void applyFaceCommand(Cell command)
	{
		// tags[0] and tags[1] are taken as a screen point, and tags[2] becomes the new speed,
		// narrowed to a byte.
		this.moveTo(command.tags[0],command.tags[1]);
		this.speed=(byte)command.tags[2];
	}

	public void runCommand(Cell command)
	{
		super.runCommand(command);
		switch(command.typeCode)
		{
		case 0x85:
			applyFaceCommand(command);
			break;
		}
	}

	public boolean checkCommand(Cell command)
	{
		// For 0x85 the command counts as done only when the parent agrees and the walk it started
		// has ended.
		boolean var=super.checkCommand(command);
		boolean cond=true;
		switch(command.typeCode)
		{
		case 0x85:
			cond=isStill(command);
			break;
		}
		return var && cond;
	}

	public Overlay getOverlay()
	{
		return overlay;
	}

	public void onStart()
	{
		// Replaces the Overlay made in the constructor with a fresh one.
		overlay=new Overlay(this);
	}

	private short lastX;
	private short lastY;

	public void render(Graphics g)
	{
		if(this.isFinished())
		{
			return;
		}
		if(!this.visible)
		{
			return;
		}

		// sprites is static, so every creature draws the same Animation at its own screen point,
		// then its own animator and overlay on top.
		sprites.drawAt(g,getScreenX(),getScreenY());
		if(animator!=null)
		{
			int x=getScreenX();
			int y=getScreenY();
			animator.drawAt(g,x,y);
		}

		overlay.draw(g);
	}

	public int getMoveSpeed()
	{
		return speed;
	}

	public int getMaxSpeed()
	{
		return speed;
	}

	protected void updateDirection(byte state)
	{
		int x=getX();
		int y=getY();
		// Facing comes from movement since the previous call, kept in lastX/lastY as shorts. With
		// no movement, action 1 is set and the state is left alone. Otherwise the larger axis wins
		// and ties go to the vertical one, so dx=4, dy=-4 gives direction 1 and dx=-6, dy=2 gives
		// direction 3.
		int dx=x-lastX;
		int dy=y-lastY;
		lastX=(short)x;
		lastY=(short)y;
		if(dx==0 && dy==0)
		{
			this.setAction((byte)1);
			return;
		}

		byte direction;
		if(Math.abs(dx)>Math.abs(dy))
		{
			direction=(dx>0) ? (byte)4 : (byte)3;
		}else {
			direction=(dy>0) ? (byte)2 : (byte)1;
		}
		setState(state,direction);
	}
}
