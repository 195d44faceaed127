/*
 * Hosts the game screens on one Canvas and tracks the current one in the static Page field. Paint,
 * visibility and key events go to the shared PSKernel only while a match runs (Page 2). The
 * constructor creates and loads the kernel and reads the saved sound and vibration flags;
 * commandAction switches pages and saves those flags. New game hands the display to a TeamList;
 * when that list comes back into activate with Page 1, the match starts on a timer thread. The
 * kernel calls Return to go back to the cover.
 */
package bribedex;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PSGame extends Canvas implements CommandListener {

	private static PSKernel pKernel;
	private static Display display;
	private static BribeDex pMain;

	private static short Page;	//当前页面的编号   0：封面  1：球队选择  2：运行比赛  3：帮助
	/**
	 * Page to restore when OK is chosen on the help form.
	 */
	private static short oldPage;
	private TeamList pTeam;
	private Image TitleImg;

	/**
	 * Runs KernelTask so the kernel's busy-wait start does not block the event thread; a cancelled
	 * Timer cannot schedule again, so activate replaces it each time.
	 */
	private Timer waittimer = new Timer();

	private static Command ContCmd;
	private static Command StartCmd;
	private static Command ExitCmd;
	private static Command HelpCmd;
	private static Command OKCmd;
	private static Command SndCmd;
	private static Command VibCmd;

	private final static String openSnd = "开启声音";
	private final static String closeSnd = "关闭声音";
	private final static String openVib = "开启振动";
	private final static String closeVib = "关闭振动";

	/**
	 * Read by PSKernel before playing a melody or vibrating; both default to true.
	 */
	public static boolean Snd;
	public static boolean Vib;

	public PSGame(BribeDex pm) {
		Page = 0;
		pMain = pm;

		try {
			TitleImg = Image.createImage("images/title.png");
		} catch (Exception e) {
		}

		pKernel = new PSKernel(this);
		pKernel.Load();
		pKernel.setDPara(true);

		ContCmd = new Command("继续游戏", Command.OK, 0);
		StartCmd = new Command("新游戏", Command.OK, 1);
		ExitCmd = new Command("退出", Command.EXIT, 2);
		HelpCmd = new Command("帮助信息", Command.OK, 3);
		OKCmd = new Command("确定", Command.OK, 0);
		Snd = true;
		Vib = true;

		// Byte 0 of the "para" file holds sound and byte 1 holds vibration, with 1 meaning on; an
		// empty file or an IO failure leaves both on.
		try {
			byte[] bflag = new byte[2];
			bflag[1] = 1;
			bflag[0] = 1;	//默认值，表示开启
			File keyfile = new File();
			int fid = keyfile.open("para");
			if(keyfile.length(fid) > 0)
				keyfile.read(fid, bflag, 0, 2);
			Snd = (bflag[0]==1);
			Vib = (bflag[1]==1);
			keyfile.close(fid);
		} catch(IOException e) {
		} catch(NullPointerException ne) {
		}

		// The label names the action the next press takes, so with sound on the command offers to
		// turn it off.
		if(Snd)
			SndCmd = new Command(closeSnd, Command.OK, 4);
		else
			SndCmd = new Command(openSnd, Command.OK, 4);

		if(Vib)
			VibCmd = new Command(closeVib, Command.OK, 5);
		else
			VibCmd = new Command(openVib, Command.OK, 5);
		
		addCommand(StartCmd);
		addCommand(ExitCmd);
		addCommand(HelpCmd);
		addCommand(SndCmd);
		addCommand(VibCmd);
	}

	public void activate(Display disp)	{	//load title page, activate game and begin
		System.gc();
		// Only a return from team selection starts a match; any other call only shows the canvas
		// again.
		if(Page == 1)	{//从选队伍界面返回
			Page = 2;

			addCommand(ContCmd);
			waittimer.cancel();
			waittimer = new Timer();
			KernelTask ptask = new KernelTask(this);	//按用户选定的球队开始比赛
			waittimer.schedule(ptask, 0);
		}

		display = disp;	
	
		display.setCurrent(this);
		this.setCommandListener(this);
	}

	public void paint(Graphics grap)	{
		if(Page == 0)
			grap.drawImage(TitleImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		else
			pKernel.pDraw.Redraw();

		return;
	}

	public void showNotify() {
		// Match timers stop while another screen covers the canvas and restart when it comes back.
		pKernel.setDPara(true);
		if(Page == 2)
			pKernel.Resume();
		
		return;
	}

	public void hideNotify() {
		pKernel.setDPara(false);
		if(Page == 2)
			pKernel.Pause();

		return;
	}

	protected void keyPressed(int kcode) {
		if(Page == 2)
			pKernel.KeyDown(kcode);

		return;
	}

	protected void keyReleased(int kcode) {
		if(Page == 2)
			pKernel.KeyUp(kcode);	

		return;
	}

	public void commandAction(Command cmd, Displayable displayable) {
		boolean savepara = false;
		if(cmd == ExitCmd)
			pMain.destroyApp(true);
		else if(cmd == ContCmd)
			pKernel.Resume();
		else if(cmd == StartCmd) {
			Page = 1;    //从封面进入创建比赛界面，重新选择自己的队伍
			pTeam = new TeamList(this);
			pTeam.activate(display);
		}
		else if(cmd == HelpCmd) {
			// Saves the current page so OK can restore it before calling activate; a running match
			// is paused here, as hideNotify will already see page 3.
			if(Page == 2)
				pKernel.Pause();
			oldPage = Page;
			Page = 3;
			Form pHelp = new Form("帮助信息");
			pHelp.append("点球大决战 0.2.0" + "\n©Acme Handset Games Co.\n\n按键说明：\n射门时1、2、3、4、6、7、8、9-瞄准方向，5-射门；\n防守时1、2、3、4、5、6-扑救方向。");
			pHelp.addCommand(OKCmd);
			display.setCurrent(pHelp);
			pHelp.setCommandListener(this);
		} else if(cmd == OKCmd) {
			Page = oldPage;
			activate(display);
		} else if(cmd == SndCmd) {
			Snd = !Snd;
			removeCommand(SndCmd);
			if(Snd)
				SndCmd = new Command(closeSnd, Command.OK, 4);
			else
				SndCmd = new Command(openSnd, Command.OK, 4);
			addCommand(SndCmd);
			savepara = true;
		} else if(cmd == VibCmd) {
			Vib = !Vib;
			removeCommand(VibCmd);
			if(Vib)
				VibCmd = new Command(closeVib, Command.OK, 5);
			else
				VibCmd = new Command(openVib, Command.OK, 5);
			addCommand(VibCmd);
			savepara = true;
		}
		
		// Writes both flags in the same two-byte layout the constructor reads.
		if(savepara) {	//保存
			try {
				byte[] bflag = new byte[2];
				File keyfile = new File();
				int fid = keyfile.open("para");
				bflag[0] = (byte)(Snd?1:0);
				bflag[1] = (byte)(Vib?1:0);
				keyfile.write(fid, bflag, 0, 2);
				keyfile.close(fid);
			} catch(IOException e) {
			} catch(NullPointerException ne) {
			}
		}
	}
	
	/**
	 * Starts the match with the team selected in the TeamList; Begin busy-waits through the
	 * opening screen, so it runs on the timer thread.
	 */
	private static class KernelTask extends TimerTask	{ //begin new kernel task
		private final PSGame game;

		private KernelTask(PSGame game) {
			this.game = game;
		}

		public void run() {
			pKernel.Begin(game.pTeam.getSelectedIndex());
		}
	}

	/**
	 * Called by the kernel at the end of a match series: it stops any pending start task, drops
	 * the continue command and repaints the cover.
	 */
	public void Return() {
		Page = 0;
		waittimer.cancel();
		removeCommand(ContCmd);
		repaint();
	}
}
