/*
 * Runs the penalty shootout; all match state is in static fields, driven by TimerTasks on
 * balltimer. While aiming (Status 0), an AimTask moves the crosshair every 20 ms as long as a
 * direction key is held. Key 5, or a dive choice in Status 2, calls BeginShoot, which sets the
 * ball's landing point and starts a BallTask that calls Shoot every 30 ms. Shoot's tenth frame
 * judges the kick, updates the score, then starts the next kick, a new round or, once the match is
 * decided, the next match. Waits are busy loops on pause and waitkey, which Resume and KeyDown
 * clear.
 */
package bribedex;

import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class PSKernel {
	private static final short DOORLEFT = 6;//球门的坐标
	private static final short DOORRIGHT = 68;
	private static final short DOORTOP = 15;
	private static final short DOORBOTTOM = 41;
	private static final short BALLMAXX = 78; //准心最大的位置变量
	private static final short BALLMAXY = 40;
	private static final short STARTX = 34; //射球的起始位置
	private static final short STARTY = 57;
	/**
	 * Offset between the aim point and the crosshair sprite's drawn corner.
	 */
	private static final short AIMOFF = 10;
	private static final short BALLOFF = 6; //射球偏立时的偏移长度
	/**
	 * Judge counts a goal only at least this far inside the left post, the right post and the
	 * crossbar.
	 */
	private static final short GOALOFF = 4;
	/**
	 * Number of BallTask frames from the kick to the ball's arrival.
	 */
	private static final short SHOOTSTEP = 10;
	private static final short BALLSPEED = 30;
	private static final short DIFFICULTY = 4;
	private static int RANDSIZE; //等于“10-射门方球队的能力值”
	
	public PSDraw pDraw;
	private MatchFlow pFlow;
	private PSGame pGame;
	
	private static Random rand;
	private static MelodyComposer melody;
	private static String[] MatchTeam;	//0——己方队伍  1——敌方队伍

	private static short Shooting;	//已经射出的球的步数
	private static short Round;
	private static short markplace;	//本轮判定标记的位置
	private static short wScore;	//白色的比分
	private static short bScore;	
	private static short matchstate;

	/**
	 * Ranges 0 to 5; Judge checks the landing point against the reach of each dive.
	 */
	private static int manjump;		//看护员跳动的方向
	private static int ScrHight;
	/**
	 * Direction key being held for aiming, or -100 when none is held.
	 */
	private static int loopkey;
	/**
	 * Ball sprite index shown on the previous frame, so only a change swaps sprites.
	 */
	private static int lastball;
	private static int aimx;
	private static int aimy;
	private static int shootx;
	private static int shooty;
	private static int myTeam;
	private static int rivalTeam;
	private static int Status;	// 0-瞄准阶段 // 1-退出瞄准状态 // 2-防守动作选择阶段 // 3-射球状态 //4-判定及比分状态
	
	/**
	 * Side of the kick in flight, kept so Resume can rebuild its BallTask.
	 */
	private static boolean White;
	private static volatile boolean pause;
	/**
	 * Set by doWait and cleared by the next KeyDown, which ends the wait; both flags are read by
	 * doWait's busy loops on another thread, so they are volatile.
	 */
	private static volatile boolean waitkey;

	/**
	 * Shared by the aim and ball tasks; each start cancels and recreates it, so one animation runs
	 * at a time.
	 */
	private Timer balltimer = new Timer(); 


	public PSKernel(PSGame game) {
		pGame = game;
		ScrHight = 64;
		MatchTeam = new String[2];
	}
	
	/**
	 * Must run before setDPara or Begin, because it creates pDraw, pFlow, the random source and
	 * the melody composer.
	 */
	public void Load() {
		manjump = 0;
		Shooting = 0;
		loopkey = -100;
		pause = false;
		waitkey = false;

		rand = new Random((new Date()).getTime());

		pDraw = new PSDraw(ScrHight);
		pFlow = new MatchFlow();	
		melody = new MelodyComposer();
	}
	
	public void setDPara(boolean ad) {
		pDraw.setDPara(ad);
	}

	public void Begin(int mt)	{
		myTeam = mt;
		pFlow.Init(mt);
		MatchTeam[0] = MatchFlow.Team[mt];
		BeginMatch();
	}
	
	private void BeginMatch() {	//开始比赛
		rivalTeam = pFlow.getNextTeam();	//找到我队在该场比赛中的对手
		MatchTeam[1] = MatchFlow.Team[rivalTeam];

		wScore = 0;
		bScore = 0;
		Round = 0;
		White = true;
		SoundPlay(4);	//开球音乐
		pDraw.DrawVS(MatchTeam);	//画出两方的队名
		// Type 2 wait: the versus screen stays up to 3 s, or until a key is pressed.
		doWait(2, 3000);	//3秒
		BeginRound();
	}
	
	private void BeginRound() {	//开始新一轮的点球大战
		markplace = 0;
		pDraw.ReadfromBuff(0);	
		pDraw.SavetoBuff(1);
		pDraw.DrawScore(wScore, bScore);
		BeginAim(true);
	}

	private void BeginAim(boolean white) {	//初始化每次瞄准
		// Stops any aim or ball task left from the previous kick.
		balltimer.cancel();
		if(white) {
			Status = 0;	//0-起始瞄准状态
			// With Probability 7, RANDSIZE is 3, so nextInt() % 3 scatters the shot by -2 to 2 on
			// each axis; Probability must stay below 10, or the modulo in BeginShoot divides by
			// zero.
			RANDSIZE = 10 - MatchFlow.Probability[myTeam];	
		} else {
			Status = 2;	//2-开球后进入守门状态
			RANDSIZE = 10 - MatchFlow.Probability[rivalTeam];
		} 
		
		// Starts centred at aim (37, 29); the crosshair is drawn AIMOFF up and left of that point.
		aimx = 21 + AIMOFF + BALLOFF;	//准心初始位置
		aimy = 13 + AIMOFF + BALLOFF;
		Shooting = 0;
		lastball = 0;

		pDraw.ShowArrow(!white);	//显示针对守门准心位置的箭头
		pDraw.LocateAim(aimx - AIMOFF, aimy - AIMOFF);
		pDraw.ShowAim(white);	//若初始化时是我方射球，便显示出来
		pDraw.InitBall();	//画出起始点球图案
		pDraw.LocateBall(0, STARTX - BALLOFF, STARTY - BALLOFF);
		pDraw.ShowMan(manjump, false);
		pDraw.ShowMan(0, white);	//此行的目的是将球员置前重绘
		pDraw.DrawTeam(white, (white?MatchTeam[0]:MatchTeam[1]));
		pDraw.DrawScreen();
	}

	private void BeginShoot(boolean white) {	//操作结束，进入射球画面
		Status = 4;	//退出摇摆的准心,并限定操作
		System.gc();
		White = white;
		pDraw.ShowAim(false);	//隐藏准心
		pDraw.ShowArrow(false);
		pDraw.ShowMan(0, true);	//将球员置前重画
		pDraw.DrawScreen();
		doWait(0, 200);	//0.2s

		if(PSGame.Vib)	//振动
			Vibrator.triggerVibrator(100);	

		int rand1;
		if(!White) {	//对方射门时随机选定瞄准点
			// A stronger rival gets a narrower box further from the posts. With Probability 5, x
			// starts at 15 with width 35, giving 15 to 49, and y starts at 24 with width 18,
			// giving 24 to 41.
			int startsizex = DOORLEFT + MatchFlow.Probability[rivalTeam] + GOALOFF;
			int shootsizex = 63 - (MatchFlow.Probability[rivalTeam] + 2) * 4;
			aimx = startsizex + Math.abs(rand.nextInt()) % shootsizex;
			int startsizey = DOORTOP + MatchFlow.Probability[rivalTeam] + GOALOFF;	
			int shootsizey = 27 - (MatchFlow.Probability[rivalTeam] + 4);
			aimy = startsizey + Math.abs(rand.nextInt()) % shootsizey;
			
			// Only one redraw is made, so the second point may also land in front of the keeper.
			if(aimx < 46 && aimx > 30 && aimy > 25) {//若落于守门区域
				aimx = startsizex + Math.abs(rand.nextInt()) % shootsizex;	//重新射球
				aimy = startsizey + Math.abs(rand.nextInt()) % shootsizey;
			}
		} else {
			// The keeper picks a dive for the player's kick: dir 0–15 gives manjump = 5 - dir/3,
			// so dirs 0–2 give 5, each later group of three steps down by one, and only 15 gives
			// 0.
			int dir=Math.abs(rand.nextInt())%16;	
			manjump = 5 - dir/3;
		}
		
		// Adds the scatter, then clamps x to 3..75 and y to 3..38.
		shootx = aimx + rand.nextInt() % RANDSIZE;
		if(shootx < BALLOFF - 3)
			shootx = BALLOFF - 3;
		if(shootx > BALLMAXX - 3)
			shootx = BALLMAXX - 3;
		shooty = aimy + rand.nextInt() % RANDSIZE;
		if(shooty < BALLOFF - 3)
			shooty = BALLOFF - 3;
		if(shooty > BALLMAXY - 2)
			shooty = BALLMAXY - 2;

		// When the player's shot would score and nextInt() % (15 - rival + own Probability) is 0,
		// the keeper tries dives 0 to 4 in turn until one saves it; if none does, manjump ends at
		// 5.
		if(white && Judge(true)) {
			rand1 = rand.nextInt() % (15 - MatchFlow.Probability[rivalTeam] + MatchFlow.Probability[myTeam]);
			if(rand1 == 0) {
				manjump = 0;	
				while(manjump < 5 && Judge(true))
					manjump++;
			}	
		}

		Status = 3;	//射球状态
		balltimer.cancel();
		balltimer = new Timer();
		BallTask bt = new BallTask(this, white);
		// Shoot ends the kick on its tenth call, because Shooting starts at 0.
		balltimer.schedule(bt, 0, BALLSPEED);
	}

	/**
	 * Each manjump case sets goal when the landing point is outside that dive's reach; for dive 0,
	 * x below 26, x above 49 or y below 22 beats the keeper. A shot past the keeper then counts
	 * only inside x 10 to 64 and y 19 or more; a manjump outside 0..5 never scores.
	 */
	private boolean Judge(boolean white) {//boolean goal 默认为false
		boolean goal = false;
			switch(manjump) {
				case 0:
					if(shootx < 26 || shootx > 49 || shooty < 22)
						goal = true;
					break;
				case 1:
					if(shootx < DOORLEFT + 22 || shootx > DOORRIGHT - 21 || shooty > DOORBOTTOM - 4)
						goal = true;
					break;
				// The diagonal dives cover bands: between y = x - 7 and y = x + 16 for dive 2, and
				// between y = 66 - x and y = 91 - x for dive 3, each with one corner point
				// excepted.
				case 2:
					if(shootx > DOORLEFT + 30 || shooty > DOORBOTTOM - 4 || shootx == DOORLEFT + 5 && shooty == DOORTOP + GOALOFF)
						goal = true;
					else if(shooty > shootx + 16)
						goal = true;
					else if(shooty < shootx - 7)
						goal = true;
					break;
				case 3:
					if(shootx < DOORLEFT + 32 || shooty > DOORBOTTOM - 4 || shootx == DOORRIGHT-4 && shooty == DOORTOP + GOALOFF)
						goal = true;
					else if(shooty < 66 - shootx)
						goal = true;
					else if(shooty > 91 - shootx)
						goal = true;
					break;
				case 4:
					if(shootx > DOORLEFT + 31 || shooty < DOORBOTTOM - 16)
						goal = true;
					break;
				case 5:
					if(shootx < DOORRIGHT - 32 || shooty < DOORBOTTOM - 16)
						goal = true;
					break;
			}

		if(goal) 
			goal = shootx >= DOORLEFT + GOALOFF && shootx <= DOORRIGHT - GOALOFF && shooty >= DOORTOP + GOALOFF;
		
		return goal;
	}

	/**
	 * Round and the mark slot advance only after the opponent's kick, so each Round holds one kick
	 * per side.
	 */
	private void AfterJudge(boolean goal, boolean white) {	//裁判系统
		if(goal) {
			SoundPlay(0);
			if(white)
				wScore++;
			else
				bScore++;
		} else
			SoundPlay(1);

		pDraw.DrawScore(wScore, bScore);
		pDraw.DrawJudge(markplace, white, goal);
		
		if(!white) {
			Round++;
			markplace++;
		}
	}

	private synchronized void Shoot(boolean white) {//射球状态
		// The sprite grows with distance: Shooting 0–2 gives index 0, 3–5 gives 1, 6–8 gives 2 and
		// 9 gives 3.
		int ballindex = 3 * Shooting / 9;

		if(ballindex != lastball) {
			pDraw.ShowBall(lastball, false);
			pDraw.ShowBall(ballindex, true);
			lastball = ballindex;
		}

		// The ball moves in a straight line over nine steps, with the sprite shifted 6 - ballindex
		// up and left.
		int stepx = (shootx - STARTX) * Shooting / 9;
		int stepy = (shooty - STARTY) * Shooting / 9;
		pDraw.LocateBall(ballindex, STARTX + stepx - (6 - ballindex), STARTY + stepy - (6 - ballindex));

		// From frame 5 the keeper is drawn in his dive pose.
		if(Shooting >= SHOOTSTEP / 2) {
			pDraw.ShowMan(0, false);
			pDraw.ShowMan(manjump, true);
		}
		
		pDraw.DrawScreen();
		Shooting++;
		
		if(Shooting >= SHOOTSTEP) {	//射球的位置等于球的终点落点位置
			Status = 4;//进入比分状态
			balltimer.cancel();
			doWait(0, 200);
			
			AfterJudge(Judge(white), white);
			doWait(0, 1500);	//1.5s
			
			boolean over = false;
			if(Round >= 5) {	//前5次点球已射完
				if(pFlow.getMatchType() == 0) {	//杯赛
					over = true;
				} else {	//联赛
					// Match type 0 ends after five rounds even when the scores are level;
					// otherwise play goes on in pairs until the scores differ after the opponent's
					// kick.
					if(!white && wScore != bScore)	//双方比分相同的话继续
						over = true;
				}
				if(!over) {	//after the first five rounds
					// After five extra pairs the mark row is full, so a fresh round clears it and
					// white kicks first.
					if(markplace >= 5) { //本轮标记位已用完
						BeginRound();
					} else {
						BeginAim(!white);
					}
				}
			} else {	//前5次点球未射完// 提前结束条件是比分已有差距或者在最后一两次把比分扳平
				// Each test compares the lead with the kicks the trailing side has left. After
				// black's third kick (Round 3), white has two kicks left, so at 0–3 the check 3 >
				// 0 + 5 - 3 ends the match.
				if(wScore > bScore + 5 - Round)
					over = true;
				if(bScore > wScore + (white ? 4 : 5) - Round)
					over = true;
				if(!over)
					BeginAim(!white);
			}	
			
			if(over) {	//整场比赛已结束
				// Counted from white's side: 1 win, -1 loss, 0 draw; a draw plays the same tune as
				// a win.
				int matchresult = 0;
				if(wScore > bScore) {
					matchresult = 1; //白队获胜
					SoundPlay(3);
				} else if(wScore < bScore) {
					matchresult = -1;
					SoundPlay(2);
				} else
					SoundPlay(3);

				pFlow.ReportResult(matchresult);
				pDraw.DrawScore(MatchTeam, wScore, bScore);
				doWait(2, 2500);	//2.5s
				// Values 1 and -1 show the table. Any non-zero value shows an info screen.
				// Negative values other than -6, and values above 6, wait for a key and return to
				// the cover.
				int subinfo = pFlow.getSubInfo();
				if(subinfo == 1 || subinfo == -1)	{//是联赛，所以输出排名变化信息
					pDraw.DrawSubInfo(MatchFlow.orderTeam, MatchFlow.orderIntegral);
					doWait(2, 6000);
				}

				if(subinfo != 0) {
					if(subinfo < 0 && subinfo > -7)
						SoundPlay(2);
					else
						SoundPlay(3);
					
					pDraw.DrawInfo(myTeam, subinfo);	
					if(subinfo < 0 && subinfo != -6 || subinfo > 6){
						doWait(1, 0);	//等待按键后返回封面
						pGame.Return();
						return;
					}
					doWait(2, 2500);
				}

				// Runs on the thread of the already-cancelled timer; BeginAim then starts fresh
				// timers for the next match.
				BeginMatch();
			}
		}
	}

	/**
	 * Keys 4 and 6 move left and right, 2 and 8 move up and down, and 1, 3, 7, 9 move diagonally.
	 * Each 20 ms tick moves the aim one unit, clamped to 0..78 by 0..40.
	 */
	private void MoveAim() {	//改变瞄准位置
		if(loopkey == Canvas.KEY_NUM4)
			aimx--;
		else if(loopkey == Canvas.KEY_NUM6)
			aimx++;
		else if(loopkey == Canvas.KEY_NUM2)
			aimy--;
		else if(loopkey == Canvas.KEY_NUM8)
			aimy++;
		else if(loopkey == Canvas.KEY_NUM1) {
			aimx--;
			aimy--;
		} else if(loopkey == Canvas.KEY_NUM3) {
			aimx++;
			aimy--;
		} else if(loopkey == Canvas.KEY_NUM7) {
			aimx--;
			aimy++;
		} else if(loopkey == Canvas.KEY_NUM9) {
			aimx++;
			aimy++;
		}

		if(aimx < 0)
			aimx = 0;
		if(aimx > BALLMAXX)
			aimx = BALLMAXX;
		if(aimy < 0)
			aimy = 0;
		if(aimy > BALLMAXY)
			aimy = BALLMAXY;

		pDraw.LocateAim(aimx - AIMOFF, aimy - AIMOFF);
		pDraw.DrawScreen();
	}

	public void KeyDown(int kcode) {
		// A pending doWait takes this press, so the press does nothing else.
		if(waitkey) { 
			waitkey = false;
			return;
		}

		if(Status == 0) {
			if(kcode == Canvas.KEY_NUM2 || kcode == Canvas.KEY_NUM4 || kcode == Canvas.KEY_NUM6 || kcode == Canvas.KEY_NUM8 || kcode == Canvas.KEY_NUM1 || kcode == Canvas.KEY_NUM3 || kcode == Canvas.KEY_NUM7 || kcode == Canvas.KEY_NUM9) {
				//若按上下左右键及八个组合键（后四个）
				loopkey = kcode;
				balltimer.cancel();
				balltimer = new Timer();
				AimTask aimengine = new AimTask(this);
				balltimer.schedule(aimengine, 0, 20);
			} 
			else if(kcode == Canvas.KEY_NUM5)
				{
				// Status 1 blocks further aim keys until BeginShoot moves to Status 4.
				Status = 1;
				BeginShoot(true);
				}
			}
		else if(Status == 2) {
				// Keys 1–6 give dives 2, 1, 3, 4, 0, 5; any other key is ignored and leaves Status
				// at 2.
				if(kcode == Canvas.KEY_NUM1)
				manjump = 2;
			else if(kcode == Canvas.KEY_NUM2)
				manjump = 1;
			else if(kcode == Canvas.KEY_NUM3)
				manjump = 3;
			else if(kcode == Canvas.KEY_NUM4)
				manjump = 4;
			else if(kcode == Canvas.KEY_NUM5)
				manjump = 0;
			else if(kcode == Canvas.KEY_NUM6)
				manjump = 5;
			else
				return;

			BeginShoot(false);
		}

		return;
	}

	public void KeyUp(int kcode) {	//弹起键盘
		// Releasing the held direction key stops the AimTask; releasing any other key does
		// nothing.
		if(Status == 0 && kcode == loopkey) {
			balltimer.cancel();
			loopkey = -100;
		}

		return;
	}

	public void Pause() {	//暂停（显示移动电话主界面）
		pause = true;
		// Resume restarts only a ball in flight, so a held aim key must be pressed again.
		balltimer.cancel();
		
		return;
	}

	public void Resume() {	//恢复（继续动画）
		pause = false;
		// Shooting keeps its count, so the flight resumes from the frame where it stopped.
		if(Status == 3) {	//正在射球
			balltimer.cancel();
			balltimer = new Timer();
			BallTask bt = new BallTask(this, White);
			balltimer.schedule(bt, 0, BALLSPEED);
		}

		return;
	}

	/**
	 * Busy-waits on the calling thread. Type 0 waits para ms, then spins while paused. Type 1
	 * spins until KeyDown clears waitkey. Any other type waits up to para ms or until a key press,
	 * then spins while paused. The key-ending types rely on KeyDown running on another thread.
	 */
	private void doWait(int type, int para) {
		if(type == 0) {	//定时
			long end = System.currentTimeMillis() + para;
			while(System.currentTimeMillis() <= end) {}
			//等待
			while(pause) {}	//如果电话转到主界面，触发Resume之前就一直空转				
		}
		else if(type == 1) {	//等待用户继续
			waitkey = true;
			while(waitkey) {}
		}
		else {		//联合效果
			waitkey = true;
			long end = System.currentTimeMillis() + para;
			while(System.currentTimeMillis() <= end && waitkey) {}

			waitkey = false;
			while(pause) {}
		}

		return;
	}

	/**
	 * Rebuilds the melody from scratch on each call; any exception while composing or playing is
	 * ignored, and nothing plays when sound is off.
	 */
	private void SoundPlay(int n) {
		if(!PSGame.Snd)
			return;
		melody.resetMelody();
		try {
			if(n == 0) {	//进球
				melody.setBPM(132);
				melody.appendNote(36, 6);
				melody.appendNote(37, 6);
				melody.appendNote(38, 6);
				melody.appendNote(39, 6);
				melody.appendNote(40, 6);
			}
			else if(n == 1) {	//未进球
				melody.setBPM(132);
				melody.appendNote(5, 6);
				melody.appendNote(4, 6);
				melody.appendNote(3, 6);
				melody.appendNote(2, 6);
				melody.appendNote(1, 6);
			}
			else if(n == 2) {      //点球大战结束，自己的队伍失败了
				melody.setBPM(100);
				melody.appendNote(17, 4);
				melody.appendNote(16, 4);
				melody.appendNote(14, 4);
				melody.appendNote(13, 3);
			}
			else if(n == 3) {      //点球大战结束，自己的队伍取得了胜利
				melody.setBPM(90);
				melody.appendNote(24, 4);
				melody.appendNote(28, 4);
				melody.appendNote(31, 4);
				melody.appendNote(28, 4);
				melody.appendNote(31, 4);
				melody.appendNote(36, 3);
			}
			else if(n == 4) {      //点球大战开球
				melody.setBPM(100);
				melody.appendNote(28, 4);
				melody.appendNote(58, 4);
				melody.appendNote(28, 4);
				melody.appendNote(58, 4);
				melody.appendNote(28, 4);
				melody.appendNote(58, 4);
				melody.appendNote(58, 4);
				melody.appendNote(24, 4);
				melody.appendNote(26, 4);
				melody.appendNote(26, 4);
				melody.appendNote(29, 4);
				melody.appendNote(26, 4);
				melody.appendNote(28, 4);
			}

			melody.getMelody().play();
		}
		catch(Exception exc) {}

		return;
	}

	/**
	 * Carries the kicking side, so Shoot judges and scores for the right team.
	 */
	private static class BallTask extends TimerTask {
		
		private boolean IsWhite;
		private final PSKernel kernel;

		public BallTask(PSKernel kernel, boolean white) {
			this.kernel = kernel;
			IsWhite = white;
		}

		public void run() {
			kernel.Shoot(IsWhite);
		}
	}

	private static class AimTask extends TimerTask	{	//处理连续的准心的操作
		private final PSKernel kernel;

		private AimTask(PSKernel kernel) {
			this.kernel = kernel;	
		}

		public void run() {
			kernel.MoveAim();
		}
	}
}
