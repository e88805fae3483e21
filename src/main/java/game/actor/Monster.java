package game.actor;

import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.quest.TaskManager;
import app.util.BoundedCounter;
import app.util.Utils;
import app.sprite.Animation;
import game.ImageCache;
import game.MapView;
import game.GameWorld;
import game.battle.BattleManager;
import game.battle.Overlay;
import game.battle.Tower;
import game.battle.Actor;
import game.skill.Skill;
import game.skill.SkillDef;
import game.skill.SkillFactory;
import game.data.DataEntry;
import game.data.EnemyData;
import game.data.GameData;
import game.unit.combat.Attack;
import game.unit.combat.Combat;
import game.unit.combat.StatCalculator;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Monster extends Creature
{
	public Monster()
	{
		info.kind=2;
		behavior=new Combat(this);
	}

	/**
	 * Fields are read in a fixed order that must match the stream; loadMap has to run before the
	 * values that follow it are used.
	 */
	public void readFrom(DataInputStream io) throws Exception
	{
		info.id=io.readShort();
		stance=io.readByte();
		experience=io.readInt();
		rank=io.readByte();
		slots=DataEntry.readList(io,new RouteStop());
		
		setVisible(io.readBoolean());
		eventId=io.readShort();
		mapId=io.readShort();
		loadMap(mapId);
		attackDuration=io.readShort();
		// A zero or negative attack duration turns off the countdown that brings the creature
		// back.
		regenEnabled=(attackDuration>0);
		interactRange=io.readShort();
		startMode=io.readByte();
		startPosition=io.readShort();
	}

	private Vector projectiles=new Vector();

	public void update()
	{
		this.setActive(false);

		this.attachAnimation();
		this.auraSprite=ImageCache.getPair(103002);
		// A positive startMode sets a fixed level; otherwise the level is drawn at random from the
		// current map range.
		if(startMode>0)
		{
			this.stats.version=(short)startMode;
		}else {
			this.stats.version=(short)Utils.randomRange(GameWorld.getInstance().entryX,GameWorld.getInstance().entryY);
		}

		this.name=this.template.name;
		this.speed=this.template.height;
		
		this.stats.refresh();
		info.variant=template.id;

		// Mana max is stat 8 scaled by maxWave as a percentage, so stat 200 with maxWave 50 gives
		// 100.
		mana.setMaxValue(this.stats.getStat(8)*GameData.maxWave/100);
		mana.reset();
		this.shrinkBounds(0);

		this.setState((byte)1,startDirection);
		this.unlockMove();

		attackSprite=ImageCache.getPair(5010004);
		attackSprite.setFrame(4);

		RouteStop point=(RouteStop)slots.elementAt(slotIndex);
		this.applyPosition(point.x,point.y);

		this.weapon=new PatrolRoute(this);
		weapon.setSpeed(speed,rank);
		weapon.setStops(slots,slotIndex,true);

		// More than one slot means a patrol route (state 2); a single slot means standing idle
		// (state 1).
		if(slots.size()>1)
		{
			this.setState((byte)2);
		}else {
			this.setState((byte)1);
		}

		projectiles.removeAllElements();
		for(int i=0;i<template.skills.size();i++)
		{
			Skill projectile=SkillFactory.create(this,(SkillDef)template.skills.elementAt(i));
			projectiles.addElement(projectile);
		}
	}

	private short savedX;
	private short savedY;
	private short attackDuration;
	private short interactRange;
	private boolean regenEnabled;

	public void step()
	{
		if (!this.isVisible())
		{
			return;
		}

		if (BattleManager.getInstance().isActionLocked())
		{
			return;
		}

		// States: 1 idle, 2 patrol, 3 return home, 4 dead or waiting to respawn, 7 chase, 8 hit
		// reaction, 9 dying.
		switch(getState())
		{
		case 1:
			this.checkProximity();
			break;
		case 2:
			weapon.update();
			updateDirection((byte)2);
			this.checkProximity();
			break;
		case 3:
			this.checkArrival();
			if(!this.moving)
			{
				setState((byte)1);
			}
			break;
		case 4:
			updateRegen();
			break;
		case 7:
			updateTracking();
			break;
		case 8:
			this.setActionWhen((byte)1,(byte)25);
			if(getAction()==1)
			{
				if(this.isOutOfRange())
				{
					this.setState((byte)7);
				}else if(slots.size()>1)
				{
					setState((byte)2);
				}else {
					setState((byte)1);
				}
			}else if(getAction()==25)
			{
				setState((byte)4);
			}
			break;
		case 9:
			handleCasting();
			break;
		}

		this.advancePending();
	}

	private void handleCasting()
	{
		switch(getAction())
		{
		case 24:
			setActionWhen((byte)1,(byte)25);
			break;
		case 25:
			if(this.animator.isDone())
			{
				startAttack();

				this.grantReward();
				this.setState((byte)4);
			}
			break;
		}
	}

	private void attackTarget(Actor target)
	{
		this.approach(target);
		updateDirection((byte)2);
		if(isOutOfRange())
		{
			setState((byte)3);
		}
	}

	/**
	 * Leash is 150 px on either axis from the spot saved when the chase began.
	 */
	private boolean isOutOfRange()
	{
		return Math.abs(getX()-savedX)>150
			|| Math.abs(getY()-savedY)>150;
	}

	protected void onStateChanged(byte state)
	{
		// This reads getState(), which already holds the new state, because setState assigns it
		// before the callback runs.
		switch(getState())
		{
		case 3:
			this.moveTo(savedX,savedY);
			break;
		case 7:
			// Saving the home point on entering the chase is what isOutOfRange and the return trip
			// measure against.
			savedX=(short)getX();
			savedY=(short)getY();
			break;
		case 8:
			this.setAction((byte)24);
			break;
		case 9:
			this.setAction((byte)25);
			break;
		}
	}

	private void updateTracking()
	{
		Actor target=GameWorld.spriteLayers.mainObject;
		int distance=Actor.distanceSquared(this,target);
		for(int i=0;i<projectiles.size();i++)
		{
			Skill projectile=(Skill)projectiles.elementAt(i);
			projectile.tick();
		}

		// Distance is squared, so template.range has to be given in squared units.
		if(distance < this.template.range)
		{
			updateTargeting();
		}else {
			this.attackTarget(target);
		}
	}

	private int cooldown;

	private void updateTargeting()
	{
		// With no skill active, the ready skill with the highest priority is chosen; it then runs
		// until it finishes and the slot is cleared.
		if(this.target==null)
		{
			for(int i=0;i<projectiles.size();i++)
			{
				Skill projectile=(Skill)projectiles.elementAt(i);
				if(projectile.isReady())
				{
					if(target==null)
					{
						target=projectile;
					}else if(target.getPriority()<projectile.getPriority())
					{
						target=projectile;
						setAction((byte)1);
					}
				}
			}

			if(target!=null)
			{
				target.setTarget(GameWorld.spriteLayers.mainObject);
				target.reset();
			}
		}else {
			target.update();
			if(target.isFinished())
			{
				target=null;
			}
		}
	}

	private void checkProximity()
	{
		if(GameWorld.spriteLayers.mainObject.canMove() && this.isNear(GameWorld.spriteLayers.mainObject,this.interactRange))
		{
			this.setState((byte)7);
		}
	}

	protected void updateRegen()
	{
		if(!regenEnabled)
		{
			return;
		}

		// The countdown starts only through startAttack; when it reaches zero, update() rebuilds
		// the creature as a respawn.
		if(cooldown<=0)
		{
			return;
		}

		cooldown--;
		if(cooldown<=0)
		{
			this.update();
		}
	}

	public void startAttack()
	{
		cooldown=attackDuration;
		this.setState((byte)4);
	}

	private Vector slots=new Vector();
	private byte slotIndex;
	protected byte rank;
	protected byte stance;
	public int experience;

	public PatrolRoute weapon;

	public void render(Graphics g)
	{
		if(this.getState()==4)
		{
			return;
		}
		if(this.isFinished())
		{
			return;
		}

		if(!this.visible)
		{
			return;
		}

		int x=getScreenX();
		int y=getScreenY();
		sprites.drawAt(g,x,y);
		if(animator!=null)
		{
			animator.drawAt(g,x,y);
		}

		overlay.draw(g);
		Actor.drawAll(g,effects);
		
		int i=effects.size();
		// Walking backwards lets finished effects be removed while iterating without skipping any.
		while(--i>=0)
		{
			if(((Actor)effects.elementAt(i)).isFinished())
			{
				effects.removeElementAt(i);
			}
		}
		
		if(!this.name.endsWith("null"))
		{
			g.setColor(this.nameColor);
			g.drawString(this.name,this.getScreenX(),this.getScreenY()+3,Graphics.HCENTER|Graphics.TOP);
		}

		if(this.isReady())
		{
			y-=45;
			auraSprite.setPosition(x,y);
			if(this.template.flying)
			{
				this.auraSprite.drawFrame(g,1,0,x,y);
			}else {
				this.auraSprite.drawFrame(g,2,0,x,y);
			}

			Rect rect=this.auraSprite.getFrameBounds(0);
			// The mana bar is clipped to the current/max share of the frame width, so 30 of 120
			// shows a quarter.
			rect.width=(rect.width*this.mana.getValue())/this.mana.getMaxValue();
			GraphicsUtil.pushClip(g);
			GraphicsUtil.setClipRect(g,rect);
			this.auraSprite.drawFrame(g,0,0,x,y);
			GraphicsUtil.popClip(g);
		}
	}

	private Vector effects=new Vector();
	private Animation attackSprite;
	private Animation auraSprite;
	public short startPosition;
	public byte startMode;

	public void drawExtra(Graphics g,MapView layer,int x,int y)
	{
		if(this.getState()==4)
		{
			return;
		}

		if(!this.isVisible())
		{
			return;
		}

		if(layer.hasDetail())
		{
			this.attackSprite.drawAt(g,x,y);
			this.attackSprite.update();
		}else {
			g.setColor(0xFF00);
			g.fillRect(x-1,y-1,2,2);
		}

		Overlay helper=this.overlay;
		if(helper.bottomAnimation!=null)
		{
			helper.bottomAnimation.drawAt(g,x,y-4);
			helper.bottomAnimation.update();
		}
	}

	private Skill target;

	public void detachAnimation()
	{
		super.detachAnimation();
	}

	private BoundedCounter mana=new BoundedCounter();

	public boolean isReady()
	{
		return this.mana.getValue()>0;
	}

	public void onCharInput(int amount)
	{
		mana.increase(amount);
	}

	public int getPriority()
	{
		return mana.getMaxValue();
	}

	public void loadMap(int index)
	{
		template=GameData.getEnemy((short)index);
		this.stats=new StatCalculator(this,GameData.getGrowUp(template.agility));

		info.setGridX(template.exp);
		info.setElevation(template.attack);
	}

	private void grantReward()
	{
		int var;
		String msg;
		int diff;
		if(template.flying)
		{
			diff=GameData.baseSpeed;
		}else {
			diff=1;
		}

		var=GameData.scaleHp(stats.version,diff);
		BattleManager.getInstance().battleMenu.grow(var,this.stats.version);

		msg=new StringBuffer().append("\u7ecf\u9a8c").append(var).toString();
		GameWorld.getInstance().dialogBox.showMessage(msg,255);

		if(Utils.randomBelow(100)<50)
		{
			int amount;
			if(template.flying)
			{
				diff=GameData.baseMp;
			}else {
				diff=1;
			}
			amount=GameData.scaleAttack(this.stats.version,diff);
			LootDrop coin=GameWorld.spriteLayers.createBullet();
			coin.setDropType((byte)1);
			coin.setAmount(amount);
			coin.setPosition(this.getX(),this.getY());
			coin.setTarget(GameWorld.spriteLayers.mainObject);
		}else {
			LootDrop repair=GameWorld.spriteLayers.createBullet();
			repair.setDropType((byte)2);
			repair.setAmount(template.spriteId);
			repair.setPosition(this.getX(),this.getY());
			repair.setTarget(GameWorld.spriteLayers.mainObject);
		}

		TaskManager.getInstance().recordActor(this);
	}

	public void onStep(int damage)
	{
		if(damage<=0)
		{
			return;
		}

		this.mana.decrease(damage);

		// While the world is busy, mana is held at 1, so the creature cannot die during that time.
		if(GameWorld.getInstance().isBusy() && this.mana.getValue()<=0)
		{
			this.mana.setValue(1);
		}
		// Any active skill is dropped when hit; a live creature plays the hit effect and a dead
		// one enters the dying state.
		target=null;
		if(this.mana.getValue()>0)
		{
			Tower animation=GameWorld.spriteLayers.create(1002003,0,getDirection(),this.getX(),this.getY()-12,3);
			this.effects.addElement(animation);
			this.setState((byte)8);
		}else {
			this.setState((byte)9);
		}
	}

	public short mapId;
	private byte startDirection;
	public EnemyData template;

	public Attack getRoute()
	{
		Attack packet=super.getRoute();
		packet.power=10;
		return packet;
	}

	public boolean canTrigger(Attack packet)
	{
		if(!this.isReady())
		{
			return false;
		}
		if(this.getState()==4)
		{
			return false;
		}
		return true;
	}

	public boolean canReachRoute(Attack packet)
	{
		if(!this.isReady())
		{
			return false;
		}else {
			return true;
		}
	}

	public boolean moveX(int step)
	{
		if(step!=0)
		{
			return clampMoveX(step,Actor.map.getClipX(),Actor.map.getClipWidth());
		}

		return false;
	}

	public int clampStep(int step,Attack packet)
	{
		return step;
	}

	public int getMoveSpeed()
	{
		if(getState()==7)
		{
			return this.template.height;
		}else {
			return super.getMoveSpeed();
		}
	}

	public int getMaxSpeed()
	{
		if(getState()==7)
		{
			return this.template.height;
		}else {
			return super.getMaxSpeed();
		}
	}

	/**
	 * Maps directions 1-4 to frame columns 2, 0, 1, 3; unknown directions leave the frame as it
	 * is.
	 */
	protected void applyPose(byte arg,byte direction)
	{
		int dir=0;
		switch(direction)
		{
		case 1:
			dir=2;
			break;
		case 2:
			dir=0;
			break;
		case 3:
			dir=1;
			break;
		case 4:
			dir=3;
			break;
		default:
			return;
		}

		int action=0;
		switch(arg)
		{
		case 1:
			action=0;
			break;
		case 2:
			action=1;
			break;
		case 3:
			action=3;
			break;
		case 24:
			action=2;
			break;
		case 116:
			action=0;
			break;
		}

		// four frames per action, one per direction
		animator.setFrame(dir+(action<<2));
	}
}
