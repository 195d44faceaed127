/*
 * Renders the shoot-out scene and the tournament's text screens into one off-screen ExtendedImage,
 * copying it to the display only while drawing is allowed. The ball frames, six figure images, the
 * aim and the arrow are sprites in one GraphicObjectManager, painted each frame over a saved pixel
 * snapshot. ScrByte keeps the bare background; MatchByte keeps the background plus lasting marks,
 * team caption and score. Each method that changes the scene restores MatchByte, draws, and saves
 * it back, so later frames keep the change. The full-screen text screens clear the image but leave
 * both buffers as they were, so the next DrawScreen brings the scene back.
 */
package bribedex;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PSDraw {
	/**
	 * Number of ball images and sprites; InitBall shows only the first.
	 */
	public final static short BALLCOUNT=4;
	/**
	 * Anchor for the six figure sprites, placed at fixed offsets from it in Init.
	 */
	private final static short MANX=30;
	private final static short MANY=26;
	/**
	 * Score marks form two columns, one per side, MARKWIDTH apart from MARKLEFT, with one
	 * MARKHIGHT-tall row per round.
	 */
	private final static short MARKLEFT=81;
	private final static short MARKTOP=14;
	private final static short MARKWIDTH=10;
	private final static short MARKHIGHT=8;
	
	private Image BackImg,ArrowImg,BallImg[],BallMsk[],ManImg[],ManMsk[],AimImg,AimMsk;
	private Sprite spball[],spman[],spaim,sparrow;
	private GraphicObjectManager gom;
	private int ScrHeight;
	private Font NumFont,SysFont,BoldFont;
	private ExtendedImage ExScreenImg;
	private Graphics Exg;
	private byte[] ScrByte,MatchByte;
	/**
	 * Gates every copy to the display; the off-screen image is still updated while false.
	 */
	private boolean allowdraw;
	
	/**
	 * sh sets the height of the off-screen image and both snapshot buffers.
	 */
	public PSDraw(int sh){
		ScrHeight=sh;
		Init();
	}
	
	public void setDPara(boolean ad){
		allowdraw=ad;
	}
	
	private void Init(){
		BallImg=new Image[BALLCOUNT];
		BallMsk=new Image[BALLCOUNT];
		spball=new Sprite[BALLCOUNT];
		
		ManImg=new Image[6];
		ManMsk=new Image[6];
		spman=new Sprite[6];
		
		gom=new GraphicObjectManager();
		NumFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		BoldFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		SysFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		try{
			BackImg=Image.createImage("images/back.png");
			ArrowImg=Image.createImage("images/arrow.png");
			AimImg=Image.createImage("images/aim.png");
			AimMsk=Image.createImage("images/aim_m.png");
			int i;
			for(i=0;i<BALLCOUNT;i++){
				BallImg[i]=Image.createImage("images/ball"+i+".png");
				BallMsk[i]=Image.createImage("images/ball_m"+i+".png");
			}
			for(i=0;i<6;i++){
				ManImg[i]=Image.createImage("images/man"+i+".png");
				ManMsk[i]=Image.createImage("images/man_m"+i+".png");
			}
		}
		catch(Exception e){
		}
		
		for(int i=0;i<6;i++){
			// All six figures are registered hidden; only figure 0 is shown below.
			spman[i]=new Sprite(ManImg[i],ManMsk[i],1);
			spman[i].setVisible(false);
			gom.addObject(spman[i]);
		}
		spman[0].setVisible(true);
		spman[0].setPosition(MANX, MANY);
		spman[1].setPosition(MANX+2, MANY-9);
		spman[2].setPosition(MANX-16, MANY-6);
		spman[3].setPosition(MANX+12, MANY-6);
		spman[4].setPosition(MANX-19, MANY+3);
		spman[5].setPosition(MANX+10, MANY+3);
		
		for(int i=0;i<BALLCOUNT;i++){
			spball[i]=new Sprite(BallImg[i],BallMsk[i],1);
			spball[i].setVisible(false);
			gom.addObject(spball[i]);
		}
		spball[0].setVisible(true);
		
		spaim=new Sprite(AimImg,AimMsk,1);
		spaim.setVisible(true);
		gom.addObject(spaim);
		
		sparrow=new Sprite(ArrowImg,null,1);
		sparrow.setVisible(false);
		sparrow.setPosition(MANX-19,MANY-7);
		gom.addObject(sparrow);		
		// The off-screen image is 104 pixels wide and both buffers cover the same 104*ScrHeight
		// area; ScrByte is taken just after the background is drawn, while MatchByte holds no
		// drawing until SavetoBuff(1) or a Draw method fills it.
		ExScreenImg=new ExtendedImage(Image.createImage(102+2,ScrHeight));
		Exg=ExScreenImg.getImage().getGraphics();
		Exg.drawImage(BackImg,0,0,Graphics.TOP|Graphics.LEFT);
		ScrByte=new byte[(102+2)*ScrHeight];
		MatchByte=new byte[(102+2)*ScrHeight];
		ExScreenImg.getPixelBytes(ScrByte,0,0,102+2,ScrHeight);
	}
	
	/**
	 * Restoring MatchByte first wipes the last frame's sprites, so moved sprites leave no trail.
	 */
	public void DrawScreen(){
		ExScreenImg.setPixels(MatchByte, 0, 0, 102+2, ScrHeight);
		gom.paint(ExScreenImg,0,0);
		Redraw();
	}
	
	public void Redraw(){
		if(allowdraw)
			ExScreenImg.blitToScreen(0,0);
	}
	
	/**
	 * buff 0 selects the background-only snapshot, any other value MatchByte.
	 */
	public void ReadfromBuff(int buff){
		ExScreenImg.setPixels(buff==0?ScrByte:MatchByte, 0, 0, 102+2, ScrHeight);
	}
	
	public void SavetoBuff(int buff){
		ExScreenImg.getPixelBytes(buff==0?ScrByte:MatchByte,0,0,102+2,ScrHeight);
	}
	
	public void ShowArrow(boolean show){
		sparrow.setVisible(show);
	}
	
	public void ShowAim(boolean show){
		spaim.setVisible(show);
	}
	
	public void ShowBall(int index,boolean show){
		spball[index].setVisible(show);
	}
	
	public void ShowMan(int index,boolean show){
		spman[index].setVisible(show);
	}
	
	public void LocateAim(int x,int y){
		spaim.setPosition(x, y);
	}
	
	public void LocateBall(int index,int x,int y){
		spball[index].setPosition(x, y);
	}
	
	/**
	 * Resets the ball to its first image and hides the others.
	 */
	public void InitBall(){
		for(int i=1;i<BALLCOUNT;i++){
			spball[i].setVisible(false);
		}
		spball[0].setVisible(true);
	}
	
	/**
	 * Marks round's row for one side, a circle for a goal and an X for a miss; e.g. round 2 puts
	 * the row top at 14+2*8=30, with a 5-pixel circle at x 82 for the white side or x 92 for the
	 * other. The mark is saved to MatchByte before sprites are painted, so it lasts; the caption
	 * drawn after is not saved and goes at the next DrawScreen.
	 */
	public void DrawJudge(int round,boolean white,boolean goal){
		ExScreenImg.setPixels(MatchByte,0,0,102+2,ScrHeight);
		if(white){
			if(goal)
				Exg.drawArc(MARKLEFT+1, MARKTOP+1+round*MARKHIGHT, MARKHIGHT-3, MARKHIGHT-3, 0, 360);
			else{
				Exg.drawLine(MARKLEFT, MARKTOP+round*MARKHIGHT, MARKLEFT+MARKHIGHT-2, MARKTOP+round*MARKHIGHT+MARKHIGHT-2);
				Exg.drawLine(MARKLEFT, MARKTOP+round*MARKHIGHT+MARKHIGHT-2, MARKLEFT+MARKHIGHT-2, MARKTOP+round*MARKHIGHT);
			}
		} else {
			// The other side's marks are drawn in 0xFFFFFF, then the color goes back to black, the
			// color the white side's marks use.
			Exg.setColor(0xFFFFFF);
			if(goal)
				Exg.drawArc(MARKLEFT+MARKWIDTH+1, MARKTOP+1+round*MARKHIGHT, MARKHIGHT-3, MARKHIGHT-3, 0, 360);
			else{
				Exg.drawLine(MARKLEFT+MARKWIDTH, MARKTOP+round*MARKHIGHT, MARKLEFT+MARKWIDTH+MARKHIGHT-2, MARKTOP+round*MARKHIGHT+MARKHIGHT-2);
				Exg.drawLine(MARKLEFT+MARKWIDTH, MARKTOP+round*MARKHIGHT+MARKHIGHT-2, MARKLEFT+MARKWIDTH+MARKHIGHT-2, MARKTOP+round*MARKHIGHT);
			}
			Exg.setColor(0x000000);
		}
		ExScreenImg.getPixelBytes(MatchByte,0,0,102+2,ScrHeight);
		gom.paint(ExScreenImg,0,0);
		Exg.setColor(white?0xFFFFFF:0x000000);
		// Caption strip over the top 13 rows: black text on white for the white side, 0xFFFFFF
		// text on black for the other until reset below.
		Exg.fillRect(0, 0, 102, 13);
		Exg.setColor(white?0x000000:0xFFFFFF);
		if(goal)
			Exg.drawString(" 球进了! ",37, 0, Graphics.HCENTER|Graphics.TOP);
		else
			Exg.drawString(" 没进 ", 37,0, Graphics.HCENTER|Graphics.TOP);
		if(!white)
			Exg.setColor(0x000000);
		Redraw();
	}
	
	/**
	 * The kicking team's caption is saved into MatchByte, so unlike DrawJudge's caption it stays
	 * on every frame.
	 */
	public void DrawTeam(boolean white,String TeamName){
		ExScreenImg.setPixels(MatchByte,0,0,102+2,ScrHeight);
		Exg.setColor(white?0xFFFFFF:0x000000);
		Exg.fillRect(0,0,102,13);
		if(white){
			Exg.setColor(0x000000);
			Exg.drawString(TeamName+"队射门 ", 0,0, Graphics.TOP|Graphics.LEFT);
			}
		else{
			Exg.setColor(0xFFFFFF);
			Exg.drawString(TeamName+"队射门 ", 0,0, Graphics.TOP|Graphics.LEFT);
			Exg.setColor(0x000000);
		}
		ExScreenImg.getPixelBytes(MatchByte,0,0,102+2,ScrHeight);
	}
	
	/**
	 * Clears the corner from x 60 and draws the score right-aligned at x 92 in the small bold
	 * font, saved so it persists; the font returns to SysFont for later text.
	 */
	public void DrawScore(int ws,int bs){
		ExScreenImg.setPixels(MatchByte,0,0,102+2,ScrHeight);
		Exg.setColor(0xFFFFFF);
		Exg.fillRect(60,ScrHeight-8,102,9);
		Exg.setColor(0x000000);
		Exg.setFont(NumFont);
		Exg.drawString(ws+":"+bs, 92,ScrHeight+1,Graphics.BOTTOM|Graphics.RIGHT);
		Exg.setFont(SysFont);
		ExScreenImg.getPixelBytes(MatchByte,0,0,102+2,ScrHeight);
	}

	/**
	 * Clears the whole image for a text screen; neither buffer is touched.
	 */
	public void DrawVS(String[]team){
		ExScreenImg.clear((byte)0);
		Exg.setFont(BoldFont);
		Exg.drawString(team[0], 50, 10, Graphics.HCENTER|Graphics.TOP);
		Exg.drawString("VS", 50, 26, Graphics.HCENTER|Graphics.TOP);
		Exg.drawString(team[1], 50, 42, Graphics.HCENTER|Graphics.TOP);
		Exg.setFont(SysFont);
		Redraw();
	}
	
	/**
	 * Same layout as DrawVS with the score in place of VS.
	 */
	public void DrawScore(String[]team,int s1,int s2){
		ExScreenImg.clear((byte)0);
		Exg.setFont(BoldFont);
		Exg.drawString(team[0], 50, 10, Graphics.HCENTER|Graphics.TOP);
		Exg.drawString(s1+" : "+s2, 50, 26, Graphics.HCENTER|Graphics.TOP);
		Exg.drawString(team[1], 50, 42, Graphics.HCENTER|Graphics.TOP);
		Exg.setFont(SysFont);
		Redraw();
	}
	
	/**
	 * Takes team numbers in rank order with their points, as MatchFlow.orderTeam and orderIntegral
	 * hold them; the first two rows, the qualifiers, are bold.
	 */
	public void DrawSubInfo(int[]teamindex,int[]score){
		ExScreenImg.clear((byte)0);
		Exg.drawString("小组积分:", 0, 0, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(MatchFlow.Team[teamindex[0]], 8, 13, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(MatchFlow.Team[teamindex[1]], 8, 26, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(MatchFlow.Team[teamindex[2]], 8, 39, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(MatchFlow.Team[teamindex[3]], 8, 52, Graphics.TOP|Graphics.LEFT);
		Exg.setFont(BoldFont);
		Exg.drawString(""+score[0], 80, 13, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(""+score[1], 80, 26, Graphics.TOP|Graphics.LEFT);
		Exg.setFont(SysFont);
		Exg.drawString(""+score[2], 80, 39, Graphics.TOP|Graphics.LEFT);
		Exg.drawString(""+score[3], 80, 52, Graphics.TOP|Graphics.LEFT);
		Redraw();
	}
	
	/**
	 * info is a MatchFlow.getSubInfo code: ±1 after the groups, then ±4 to ±8 by round, negative
	 * for a loss, e.g. -8 for a lost final; codes without a case leave the second line blank.
	 */
	public void DrawInfo(int team,int info){
		String infostr="";
		String tname=MatchFlow.Team[team]+"队";
		ExScreenImg.clear((byte)0);
		Exg.drawString(tname, 50, 16, Graphics.HCENTER|Graphics.TOP);
		switch(info){
		case -1:
			infostr="小组没有出线";break;
		case 1:
			infostr="小组出线";break;
		case -4:
			infostr="未能进入8强";break;
		case 4:
			infostr="挺进8强";break;
		case -5:
			infostr="未能进入半决赛";break;
		case 5:
			infostr="进入半决赛";break;
		case 6:
			infostr="杀入决赛";break;
		case -6:
			infostr="未能进入决赛";break;
		case -7:
			infostr="获得第四名";break;
		case 7:
			infostr="获得第三名";break;
		case -8:
			infostr="获得亚军";break;
		case 8:
			infostr=" 赢得了世界杯！";break;
		}
		Exg.drawString(infostr, 50, 36, Graphics.HCENTER|Graphics.TOP);
		Redraw();
	}
}
