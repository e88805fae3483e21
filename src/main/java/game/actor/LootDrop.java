/*
 * A pickup that glides from where it is placed to a target actor over a fixed number of steps and,
 * on reaching it, pays out money or items. Callers set type, amount and position, then call
 * setTarget, which fixes the step count from the distance at that moment. Each step call moves it
 * a share of the remaining distance until the last one snaps it onto the target and runs
 * grantLoot.
 */
package game.actor;

import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;
import app.screen.Cell;
import app.math.MathUtil;
import game.GameWorld;
import game.ImageCache;
import game.SceneData;
import game.battle.Actor;
import game.battle.BattleManager;
import game.battle.BattleState;

import java.util.Vector;

public class LootDrop extends Actor implements BattleState
{
	protected void applyPose(byte arg,byte var)
	{
	}

	public boolean isGrounded() {
		return true;
	}

	public LootDrop()
	{
		animator=ImageCache.getPair(103001);
	}

	private Actor target;
	private byte dropType;

	public void setDropType(byte type)
	{
		this.dropType=type;
		// Type 1 shows frame 0 and type 2 shows frame 1; any other type keeps the current frame.
		switch(dropType)
		{
		case 1:
			animator.setFrame(0);
			break;
		case 2:
			animator.setFrame(1);
			break;
		}
	}

	private int amount;

	public void setAmount(int value)
	{
		this.amount=value;
	}

	public void setTarget(Actor target)
	{
		this.target=target;
		// Step count is |dx|+|dy| divided by 5, so a drop 10 right and 10 up gets four steps.
		stepsLeft=(MathUtil.abs(this.target.getX()-getX())+MathUtil.abs(this.target.getY()-getY()))/5;
	}

	private int stepsLeft;

	public void step()
	{
		int dx=this.target.getX()-getX();
		int dy=this.target.getY()-getY();
		int x0=0;
		int y0=0;
		// A start whose summed offset is under 5 gives zero steps, so the first call snaps and
		// grants at once.
		if(stepsLeft>1)
		{
			// Each move is the remaining offset divided by the steps left, so 20 pixels with 4
			// steps moves 5, 5, 5, and the last call snaps the final 5. Integer truncation
			// leftovers are taken up by that snap.
			int x=dx/stepsLeft;
			int y=dy/stepsLeft;
			setX(getX()+x);
			setY(getY()+y);
		}else {
			setX(this.target.getX());
			setY(this.target.getY());
			setActive(true);
			grantLoot();
		}
		stepsLeft--;
	}

	public BattleState next()
	{
		return new LootDrop();
	}

	public void update()
	{
		setActive(false);
	}

	protected void grantLoot()
	{
		String s;
		// Type 1 adds amount to pageFocus and shows a fixed label followed by the amount. Type 2
		// passes amount to SceneData.collectPackItems. Any other type grants nothing.
		switch(dropType)
		{
		case 1:
			BattleManager.getInstance().pageFocus.increase(this.amount);
			s=new StringBuffer().append("\u91d1\u94b1").append(this.amount).toString();
			GameWorld.getInstance().dialogBox.showMessage(s,0xFFFF00);
			break;
		case 2:
			Vector vector=new Vector();
			SceneData.collectPackItems(amount,vector);
			Cell cell;
			for(int i=0;i<vector.size();i++)
			{
				cell=(Cell)vector.elementAt(i);
				s=cell.getItem().unitDef.name;
				if(cell.getItem().level>0)
				{
					s=new StringBuffer().append(s).append("+").append(cell.getItem().level).toString();
				}

				if(cell.getCount()>1)
				{
					s=new StringBuffer().append(s).append("x").append(cell.getCount()).toString();
				}

				GameWorld.getInstance().dialogBox.showMessage(s,ItemInfoPanel.qualityColor(cell.getItem()));
			}
			// All collected cells go into the inventory after every message has been shown.
			InventoryPanel.getInstance().placeItems(vector);
			break;
		}
	}
}
