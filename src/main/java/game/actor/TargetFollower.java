/*
 * Actor that, each step, advances its Scroller and copies the Scroller's position, setting the
 * active flag once the Scroller reports done. It idles before setTrajectory and once finished.
 */
package game.actor;

import game.battle.Actor;
import app.scroll.Scroller;

public class TargetFollower extends Actor
{
	protected void applyPose(byte arg,byte var)
	{
	}

	private Scroller target;

	public void setTrajectory(Scroller target)
	{
		this.target=target;
	}

	public void step()
	{
		if(this.isFinished())
		{
			return;
		}

		if(this.target==null)
		{
			return;
		}

		this.target.advance();
		this.applyPosition(this.target.getX(),this.target.getY());
		if(this.target.isDone())
		{
			setActive(true);
		}
	}

}
