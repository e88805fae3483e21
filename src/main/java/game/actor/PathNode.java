/*
 * Search node for tile path finding. gCost adds 14 for a diagonal step from the parent and 10
 * otherwise, so the parent's gCost must be computed first. hCost is the Manhattan tile distance
 * times 10, fCost is their sum, and index is the row-major cell number (width 20, tile (3,4) gives
 * 83).
 */
package game.actor;

public class PathNode
{
	public PathNode parent;
	public int x;
	public int y;
	public int gCost;
	public int hCost;
	public int fCost;
	public int index;

	public PathNode(int x,int y)
	{
		this.x=x;
		this.y=y;
	}

	public void computeGCost()
	{
		if(parent!=null)
		{
			int distance;
			if(Math.abs(this.x-parent.x)==1 && Math.abs(this.y-parent.y)==1)
			{
				distance=14;
			}else {
				distance=10;
			}
			this.gCost=parent.gCost+distance;
		}else {
			this.gCost=0;
		}
	}

	public void computeHCost(int ex,int ey)
	{
		this.hCost=(Math.abs(this.x-ex)+Math.abs(this.y-ey))*10;
	}

	public void computeFCost()
	{
		this.fCost=this.gCost+this.hCost;
	}

	public void computeIndex(int mapWidth)
	{
		this.index=(this.y*mapWidth)+this.x;
	}
}
