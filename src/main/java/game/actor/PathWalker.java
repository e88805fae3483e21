/*
 * Walks its owner Creature along a tile path, one screen step per advance call. setTarget asks the
 * map for a path from the owner's tile to the goal. The Vector holds PathNodes with the next
 * waypoint last. advance heads for that cell's center, drops the waypoint once within the owner's
 * speed, and returns flags that Creature turns into state and facing.
 */
package game.actor;

import app.map.TiledLayer;
import game.TileMap;
import game.battle.Actor;

import java.util.Vector;

public class PathWalker
{
	private Creature owner;
	protected Vector path=new Vector();
	private short stepCount=0;
	private boolean active=false;
	protected short targetX;
	protected short targetY;

	public PathWalker(Creature owner)
	{
		this.owner=owner;
	}

	public void setActive(boolean active)
	{
		this.active=active;
		stepCount=0;
	}

	private boolean isWithin(int x,int y,int tx,int ty,int dx,int dy)
	{
		// The test is strict: being exactly dx away does not count as within.
		return Math.abs(x-tx)<dx && Math.abs(y-ty)<dy;
	}

	// returns 0x10 when the path is done, otherwise 0x20 plus bits for the next heading
	public byte advance()
	{
		byte flag=0x20;
		int x=owner.getX();
		int y=owner.getY();

		TiledLayer map=Actor.map;

		if(path.size()>0)
		{
			PathNode target=(PathNode)path.lastElement();
			// The aim point is the cell's center: its screen origin plus half a cell on each axis.
			int width=map.getCellWidth()/2;
			int tx=map.toScreenX(target.x)+width;
			int height=map.getCellHeight()/2;
			int ty=map.toScreenY(target.y)+height;

			// Vertical speed comes from getMoveSpeed and horizontal speed from getMaxSpeed; each
			// serves as both step size and arrival tolerance.
			int dy=owner.getMoveSpeed();
			int dx=owner.getMaxSpeed();
			if(isWithin(x,y,tx,ty,dx,dy))
			{
				path.removeElement(target);
				if(path.size()==0)
				{
					// On the last waypoint the owner stays where it is, within tolerance of the
					// center rather than snapped onto it.
					owner.setPosition(x,y);
					setActive(false);
					return 0x10;
				}else {
					target=(PathNode)path.lastElement();
					tx=map.toScreenX(target.x)+width;
					ty=map.toScreenY(target.y)+height;

					int IDX=owner.getTileX();
					int IDY=owner.getTileY();

					// Heading bits are added only on an axis where the next node differs from the
					// owner's tile and the owner is not already facing that way, so the flag stays
					// 0x20 when no turn is needed.
					byte direction=owner.getDirection();
					if(IDX<target.x)
					{
						if(owner.getDirection()!=4)
						{
							flag+=2;
						}
					}else if(IDX>target.x && direction!=3)
					{
						flag++;
					}

					if(IDY<target.y)
					{
						if(direction!=2)
						{
							flag+=8;
						}
					}else if(IDY>target.y && direction!=1)
					{
						flag+=4;
					}
				}
			}

			// Closer than one step snaps to the aim point; otherwise the owner moves a full step.
			// For example, speed 5 from x=100 toward 112 goes to 105, 110, then 112.
			if(Math.abs(x-tx)<dx)
			{
				x=(short)tx;
			}else if(x>tx)
			{
				x-=dx;
			}else if(x<tx)
			{
				x+=dx;
			}

			if(Math.abs(y-ty)<dy)
			{
				y=(short)ty;
			}else if(y>ty)
			{
				y-=dy;
			}else if(y<ty)
			{
				y+=dy;
			}

			owner.setPosition(x,y);
			stepCount++;
		}else {
			flag=0x10;
			setActive(false);
		}

		return flag;
	}

	public void setScreenTarget(int x,int y)
	{
		TiledLayer map=Actor.map;
		if(map==null)
		{
			return;
		}
		int IDX=map.toCellX(x);
		int IDY=map.toCellY(y);
		setTarget(IDX,IDY);
	}

	public void setTarget(int IDX,int IDY)
	{
		TileMap map=Actor.map;
		if(map==null)
		{
			return;
		}

		// When the owner is already on the goal tile, the current path and target are left
		// untouched.
		if(owner.getTileX()==IDX && owner.getTileY()==IDY)
		{
			return;
		}

		this.targetX=(short)IDX;
		this.targetY=(short)IDY;

		path=map.findPath(owner.getTileX(),owner.getTileY(),this.targetX,this.targetY,false,false);
	}
}
