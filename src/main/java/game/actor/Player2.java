/*
 * An enemy read from a data stream and driven by a per-frame state machine. State 1 waits, 2
 * follows patrol stops, 7 chases the main object, 3 walks back to where the chase began, 8 plays a
 * hit reaction, 9 dies, and 4 hides while a respawn countdown runs. readFrom loads the template
 * and stop list; update builds everything from them and is rerun on respawn; step dispatches on
 * state. Damage moves the creature to state 8 or 9, and dying grants experience and one loot drop,
 * then starts the respawn.
 */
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

public class Player2 extends Creature
{
	public Player2()
	{
		info.kind=2;
		behavior=new Combat(this);
	}

	/**
	 * Fields are read in a fixed order that must match the stream; loadTemplate has to run before
	 * the values that follow it are used.
	 */
	public void readFrom(DataInputStream io) throws Exception
	{
		info.id=io.readShort();
		stance=io.readByte();
		experience=io.readInt();
		moveMode=io.readByte();
		stops=DataEntry.readList(io,new SpawnData());
		
		setVisible(io.readBoolean());
		eventId=io.readShort();
		enemyId=io.readShort();
		loadTemplate(enemyId);
		respawnDelay=io.readShort();
		// A delay of zero or less turns respawning off, so updateRespawn returns at once.
		respawnEnabled=(respawnDelay>0);
		noticeRange=io.readShort();
		fixedLevel=io.readByte();
		startPosition=io.readShort();
	}

	private Vector skills=new Vector();

	public void update()
	{
		// Rebuilds the creature from its template and level. It runs after readFrom and again from
		// updateRespawn when the countdown ends.
		this.setActive(false);

		this.attachAnimation();
		this.hpBar=ImageCache.getPair(103002);
		// A positive fixedLevel is the level; otherwise the level is drawn at random from the
		// current map range.
		if(fixedLevel>0)
		{
			this.stats.version=(short)fixedLevel;
		}else {
			this.stats.version=(short)Utils.randomRange(GameWorld.getInstance().minMonsterLevel,GameWorld.getInstance().maxMonsterLevel);
		}

		this.name=this.template.name;
		this.speed=this.template.moveSpeed;
		
		this.stats.refresh();
		info.variant=template.id;

		// Max HP is stat 8 scaled by monsterHpPercent as a percentage, so stat 200 with 50 gives
		// 100.
		hp.setMaxValue(this.stats.getStat(8)*GameData.monsterHpPercent/100);
		hp.reset();
		this.shrinkBounds(0);

		this.setState((byte)1,startDirection);
		this.unlockMove();

		markerSprite=ImageCache.getPair(5010004);
		markerSprite.setFrame(4);

		// stops must hold an element at stopIndex, or elementAt throws; the creature starts at
		// that stop.
		SpawnData point=(SpawnData)stops.elementAt(stopIndex);
		this.applyPosition(point.x,point.y);

		this.route=new ItemCursor(this);
		route.setSpeed(speed,moveMode);
		route.setStops(stops,stopIndex,true);

		// With more than one stop it patrols (state 2); otherwise it waits (state 1).
		if(stops.size()>1)
		{
			this.setState((byte)2);
		}else {
			this.setState((byte)1);
		}

		// Clearing first keeps a respawn from doubling the skill list.
		skills.removeAllElements();
		for(int i=0;i<template.skills.size();i++)
		{
			Skill skill=SkillFactory.create(this,(SkillDef)template.skills.elementAt(i));
			skills.addElement(skill);
		}
	}

	private short homeX;
	private short homeY;
	private short respawnDelay;
	private short noticeRange;
	private boolean respawnEnabled;

	public void step()
	{
		// A hidden creature or a locked battle action skips the whole frame, advancePending
		// included.
		if (!this.isVisible())
		{
			return;
		}

		if (BattleManager.getInstance().isActionLocked())
		{
			return;
		}

		switch(getState())
		{
		case 1:
			this.checkProximity();
			break;
		case 2:
			route.update();
			updateDirection((byte)2);
			this.checkProximity();
			break;
		case 3:
			// In state 3 it walks home, and once checkArrival clears moving it waits in state 1.
			this.checkArrival();
			if(!this.moving)
			{
				setState((byte)1);
			}
			break;
		case 4:
			updateRespawn();
			break;
		case 7:
			updateChase();
			break;
		case 8:
			// When the hit reaction gives back action 1, the creature chases if it is more than
			// 150 from home (and entering 7 re-records home at the current point); otherwise it
			// patrols or waits depending on the stop count. Action 25 sends it to state 4.
			this.setActionWhen((byte)1,(byte)25);
			if(getAction()==1)
			{
				if(this.isOutOfRange())
				{
					this.setState((byte)7);
				}else if(stops.size()>1)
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
			updateDying();
			break;
		}

		this.advancePending();
	}

	private void updateDying()
	{
		// Entering state 9 sets action 25 in onStateChanged. Once that animation finishes, the
		// respawn starts before the reward is granted, so the later setState(4) changes nothing.
		switch(getAction())
		{
		case 24:
			setActionWhen((byte)1,(byte)25);
			break;
		case 25:
			if(this.animator.isDone())
			{
				startRespawn();

				this.grantReward();
				this.setState((byte)4);
			}
			break;
		}
	}

	private void chase(Actor target)
	{
		this.approach(target);
		updateDirection((byte)2);
		// Past 150 from home on either axis it gives up, and entering state 3 makes onStateChanged
		// send it home.
		if(isOutOfRange())
		{
			setState((byte)3);
		}
	}

	private boolean isOutOfRange()
	{
		// Strict box test: with home at (100,100), x=250 is still in range and x=251 is out.
		return Math.abs(getX()-homeX)>150
			|| Math.abs(getY()-homeY)>150;
	}

	protected void onStateChanged(byte state)
	{
		// getState() already holds the new state here, because setState assigns it before calling
		// the hook.
		switch(getState())
		{
		case 3:
			this.moveTo(homeX,homeY);
			break;
		case 7:
			// Home is the point where the chase starts, recorded on every entry to state 7.
			homeX=(short)getX();
			homeY=(short)getY();
			break;
		case 8:
			this.setAction((byte)24);
			break;
		case 9:
			this.setAction((byte)25);
			break;
		}
	}

	private void updateChase()
	{
		Actor target=GameWorld.spriteLayers.mainObject;
		// Skills tick on every chase frame whatever the distance. template.range is compared
		// directly with distanceSquared's result, without being squared.
		int distance=Actor.distanceSquared(this,target);
		for(int i=0;i<skills.size();i++)
		{
			Skill skill=(Skill)skills.elementAt(i);
			skill.tick();
		}

		if(distance < this.template.range)
		{
			updateSkill();
		}else {
			this.chase(target);
		}
	}

	private int respawnTimer;

	private void updateSkill()
	{
		// With no skill active, the ready skill with the highest priority is chosen (ties keep the
		// earlier one) and aimed at the main object. It then runs from the next frame until it
		// reports finished or takeDamage clears it.
		if(this.activeSkill==null)
		{
			for(int i=0;i<skills.size();i++)
			{
				Skill skill=(Skill)skills.elementAt(i);
				if(skill.isReady())
				{
					if(activeSkill==null)
					{
						activeSkill=skill;
					}else if(activeSkill.getPriority()<skill.getPriority())
					{
						activeSkill=skill;
						// Action 1 is set only when a later skill replaces one already chosen.
						setAction((byte)1);
					}
				}
			}

			if(activeSkill!=null)
			{
				activeSkill.setTarget(GameWorld.spriteLayers.mainObject);
				activeSkill.reset();
			}
		}else {
			activeSkill.update();
			if(activeSkill.isFinished())
			{
				activeSkill=null;
			}
		}
	}

	private void checkProximity()
	{
		// Noticing needs the main object able to move and inside the square of noticeRange, edges
		// included.
		if(GameWorld.spriteLayers.mainObject.canMove() && this.isNear(GameWorld.spriteLayers.mainObject,this.noticeRange))
		{
			this.setState((byte)7);
		}
	}

	protected void updateRespawn()
	{
		if(!respawnEnabled)
		{
			return;
		}

		// The countdown starts only through startRespawn; when it reaches zero, update() rebuilds
		// the creature as a respawn.
		if(respawnTimer<=0)
		{
			return;
		}

		// A delay of 3 rebuilds the creature on the third call after startRespawn.
		respawnTimer--;
		if(respawnTimer<=0)
		{
			this.update();
		}
	}

	public void startRespawn()
	{
		// With respawning disabled the timer is never counted down, so the creature stays in state
		// 4, which render and drawExtra skip.
		respawnTimer=respawnDelay;
		this.setState((byte)4);
	}

	private Vector stops=new Vector();
	private byte stopIndex;
	protected byte moveMode;
	protected byte stance;
	public int experience;

	public ItemCursor route;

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
		
		// Finished effects are pruned after drawing, walking backwards so that removals do not
		// shift indexes not yet visited.
		int i=effects.size();
		while(--i>=0)
		{
			if(((Actor)effects.elementAt(i)).isFinished())
			{
				effects.removeElementAt(i);
			}
		}
		
		// The default name "null" is never drawn, and neither is any name ending in it.
		if(!this.name.endsWith("null"))
		{
			g.setColor(this.nameColor);
			g.drawString(this.name,this.getScreenX(),this.getScreenY()+3,Graphics.HCENTER|Graphics.TOP);
		}

		// The bar sits 45 above the position. Frame 1 (elite) or frame 2 (others) forms the back,
		// then frame 0 is drawn clipped to the hp share.
		if(this.isReady())
		{
			y-=45;
			hpBar.setPosition(x,y);
			if(this.template.elite)
			{
				this.hpBar.drawFrame(g,1,0,x,y);
			}else {
				this.hpBar.drawFrame(g,2,0,x,y);
			}

			Rect rect=this.hpBar.getFrameBounds(0);
			// The hp bar is clipped to the current/max share of the frame width, so 30 of 120
			// shows a quarter.
			rect.width=(rect.width*this.hp.getValue())/this.hp.getMaxValue();
			GraphicsUtil.pushClip(g);
			GraphicsUtil.setClipRect(g,rect);
			this.hpBar.drawFrame(g,0,0,x,y);
			GraphicsUtil.popClip(g);
		}
	}

	private Vector effects=new Vector();
	private Animation markerSprite;
	private Animation hpBar;
	public short startPosition;
	public byte fixedLevel;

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

		// A detailed layer gets the animated marker; otherwise a 2-by-2 square is drawn at the
		// point.
		if(layer.hasDetail())
		{
			this.markerSprite.drawAt(g,x,y);
			this.markerSprite.update();
		}else {
			g.setColor(0xFF00);
			g.fillRect(x-1,y-1,2,2);
		}

		// The overlay's bottom animation is drawn 4 above the point and advanced here as well.
		Overlay helper=this.overlay;
		if(helper.bottomAnimation!=null)
		{
			helper.bottomAnimation.drawAt(g,x,y-4);
			helper.bottomAnimation.update();
		}
	}

	private Skill activeSkill;

	public void detachAnimation()
	{
		super.detachAnimation();
	}

	private BoundedCounter hp=new BoundedCounter();

	public boolean isReady()
	{
		return this.hp.getValue()>0;
	}

	public void heal(int amount)
	{
		hp.increase(amount);
	}

	public int getMaxHp()
	{
		return hp.getMaxValue();
	}

	public void loadTemplate(int enemyId)
	{
		// This must run before update, which reads template; readFrom calls it as soon as enemyId
		// is read.
		template=GameData.getEnemy((short)enemyId);
		this.stats=new StatCalculator(this,GameData.getGrowUp(template.growthId));

		info.setGridX(template.imageId);
		info.setElevation(template.spriteId);
	}

	private void grantReward()
	{
		int exp;
		String msg;
		int factor;
		// Elite enemies scale experience and gold by their GameData factors; others use a factor
		// of 1.
		if(template.elite)
		{
			factor=GameData.eliteExpFactor;
		}else {
			factor=1;
		}

		exp=GameData.scaleExp(stats.version,factor);
		BattleManager.getInstance().growth.grow(exp,this.stats.version);

		msg=new StringBuffer().append("\u7ecf\u9a8c").append(exp).toString();
		GameWorld.getInstance().dialogBox.showMessage(msg,255);

		// When randomBelow(100) returns under 50 the drop is gold; otherwise it is the template's
		// loot pack. Position is set before setTarget because the drop's step count comes from
		// that distance.
		if(Utils.randomBelow(100)<50)
		{
			int amount;
			if(template.elite)
			{
				factor=GameData.eliteGoldFactor;
			}else {
				factor=1;
			}
			amount=GameData.scaleGold(this.stats.version,factor);
			LootDrop coin=GameWorld.spriteLayers.createLoot();
			coin.setDropType((byte)1);
			coin.setAmount(amount);
			coin.setPosition(this.getX(),this.getY());
			coin.setTarget(GameWorld.spriteLayers.mainObject);
		}else {
			LootDrop loot=GameWorld.spriteLayers.createLoot();
			loot.setDropType((byte)2);
			loot.setAmount(template.lootPack);
			loot.setPosition(this.getX(),this.getY());
			loot.setTarget(GameWorld.spriteLayers.mainObject);
		}

		TaskManager.getInstance().recordActor(this);
	}

	public void takeDamage(int damage)
	{
		if(damage<=0)
		{
			return;
		}

		this.hp.decrease(damage);

		// While the world is busy, hp is held at 1, so the creature cannot die during that time.
		if(GameWorld.getInstance().isBusy() && this.hp.getValue()<=0)
		{
			this.hp.setValue(1);
		}
		// Any positive hit cancels the running skill, so updateSkill chooses again.
		activeSkill=null;
		// A survivor gets a hit effect 12 above its position and state 8. Hits while already in
		// state 8 do not rerun onStateChanged, so the action is not reset.
		if(this.hp.getValue()>0)
		{
			Tower hitEffect=GameWorld.spriteLayers.create(1002003,0,getDirection(),this.getX(),this.getY()-12,3);
			this.effects.addElement(hitEffect);
			this.setState((byte)8);
		}else {
			this.setState((byte)9);
		}
	}

	public short enemyId;
	private byte startDirection;
	public EnemyData template;

	public Attack createAttack()
	{
		Attack packet=super.createAttack();
		packet.power=10;
		return packet;
	}

	public boolean canTrigger(Attack packet)
	{
		// Attacks land only on a living creature that is not waiting to respawn.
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

	public boolean canBeKnockedBack(Attack packet)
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
		// While chasing, the template speed is used on both axes. Otherwise the speed field is
		// used, which update also sets from the template but 0x85 commands can change.
		if(getState()==7)
		{
			return this.template.moveSpeed;
		}else {
			return super.getMoveSpeed();
		}
	}

	public int getMaxSpeed()
	{
		if(getState()==7)
		{
			return this.template.moveSpeed;
		}else {
			return super.getMaxSpeed();
		}
	}

	protected void applyPose(byte action,byte direction)
	{
		int column=0;
		// Directions 1, 2, 3 and 4 pick columns 2, 0, 1 and 3; any other direction leaves the
		// frame as it is.
		switch(direction)
		{
		case 1:
			column=2;
			break;
		case 2:
			column=0;
			break;
		case 3:
			column=1;
			break;
		case 4:
			column=3;
			break;
		default:
			return;
		}

		int row=0;
		// Actions not listed use row 0; for example, action 24 facing 4 gives frame 3+(2<<2)=11.
		switch(action)
		{
		case 1:
			row=0;
			break;
		case 2:
			row=1;
			break;
		case 3:
			row=3;
			break;
		case 24:
			row=2;
			break;
		case 116:
			row=0;
			break;
		}

		// four frames per action, one per direction
		animator.setFrame(column+(row<<2));
	}
}
