/*
 * Simulates a 32-team cup run for one chosen team: three group games, then knockout rounds up to
 * the final or the third-place game. A caller repeats a cycle: getNextTeam gives the opponent and
 * advances matchindex, the game is played, ReportResult passes in the result, and getSubInfo
 * returns an outcome code. All of it works on static fields, so every instance shares one
 * tournament. The chosen team's group games are scored from reported results, while every other
 * game is drawn at random using the weights in Probability. Qualifiers fill out16, and winners
 * fill out8 and out4, paired by the Elimination tables. getSubInfo at index 3 must run before
 * getNextTeam at index 3, because it turns the group's qualifiers into the team numbers that the
 * knockout draw reads.
 */
package bribedex;

import java.util.Date;
import java.util.Random;

public class MatchFlow {
	/**
	 * Teams are grouped by four in index order, so team n sits in group n/4 at position n%4; the
	 * same index keys Probability.
	 */
	public final static String[] Team = {"法国","塞内加尔","乌拉圭","丹麦",		//0,1,2,3
	                                     "西班牙","斯洛文尼亚","巴拉圭","南非",	//4,5,6,7
	                                     "巴西","土耳其","中国","哥斯达黎加",	//8,9,10,11
	                                     "韩国","葡萄牙","波兰","美国",			//12,13,14,15
	                                     "德国","爱尔兰","沙特","喀麦隆",		//16,17,18,19
	                                     "阿根廷","英格兰","瑞典","尼日利亚",	//20,21,22,23
	                                     "意大利","克罗地亚","墨西哥","厄瓜多尔",//24,25,26,27
	                                     "日本","比利时","俄罗斯","突尼斯"};	//28,29,30,31
	
	/**
	 * Relative odds per team, same index as Team; with draws off, a 5 beats a 1 five times in six.
	 */
	public final static byte[] Probability={5,1,3,3,
											5,2,3,1,
											5,3,2,1,
											2,4,3,2,
											5,3,2,1,
											5,5,3,2,
											5,4,3,1,
											2,3,3,2};
	/**
	 * Row is a position in the group, column the game number 0-2, value the opponent's position;
	 * each round holds two disjoint games, e.g. round 0 is 0-1 and 2-3.
	 */
	private final static byte[][] subFlow={{ 1, 2, 3},	//小组前三场
	                                       { 0, 3, 2},
	                                       { 3, 0, 1},
	                                       { 2, 1, 0}};
	                            //16强编号      { 0, 1, 2, 3, 4, 5, 6, 7, 8,  9, 10, 11, 12, 13, 14, 15}
	private final static byte[] Elimination_16={11,10, 9, 8,15,14,13,12, 3,  2,  1,  0,  7,  6,  5,  4};
	                            //8强编号       { 0, 1, 2, 3, 4, 5, 6, 7}
	private final static byte[] Elimination_8 ={ 4, 5, 6, 7, 0, 1, 2, 3};
	                            //半决赛编号     { 0, 1, 2, 3}
	private final static byte[] Elimination_4 ={ 1, 0, 3, 2};
	//小组排名次序
	public static int[] orderTeam;
	//小组排名对应的积分
	public static int[] orderIntegral;
	//32强
	private static int[] out16;
	//16强
	private static int[] out8;
	//8强
	private static int[] out4;
	//得分
	private static int[] Integral;
	//第几场比赛
	private static int matchindex;
	//所在小组编号，0-7
	private static int inGroup;
	//属于的球队
	private static int myTeam;
	//在小组中的球队
	private static int subTeam;
	//淘汰赛，在本组中的出线位置，0-1
	private static int myPlace;
	//最新的赛果
	private static int matchRst;
	//随机数
	private static Random rand;
	
	/**
	 * The fields are static, so each new instance reallocates the shared tables and reseeds the
	 * generator for every holder.
	 */
	public MatchFlow(){
		out16=new int[16];
		out8=new int[8];
		out4=new int[4];
		Integral=new int[4];
		//各队伍优先次序如：orderTeam={1，3，2，0}表示1队第一，3队第二，2队第三，0队第四
		orderTeam=new int[4];
		//各队伍的积分数，序号同上
		orderIntegral=new int[4];
		rand=new Random(new Date().getTime());
	}
	
	/**
	 * Must run before the first getNextTeam; it clears points and the game counter and splits mt
	 * into group and position, e.g. mt 13 gives group 3, position 1.
	 */
	public void Init(int mt){
		matchindex=0;
		Integral[0]=0;
		Integral[1]=0;
		Integral[2]=0;
		Integral[3]=0;
		
		myTeam=mt;
		subTeam=mt%4;
		inGroup=mt/4;
	}
	
	//返回下一场比赛的对手球队编号
	public int getNextTeam(){
		int retval;
		
		// matchindex counts calls already made: 0-2 group games, 3 round of 16, 4 quarter-final, 5
		// semi-final, 6 third-place game, 7 final.
		switch(matchindex){
		case 3:
			//小组出线
			getOutTeam();
			//计算出线资格
			myPlace+=inGroup*2;
			retval=out16[Elimination_16[myPlace]];
			break;
		case 4:
			//八分之一决赛
			//1/2的第一场比赛已经处理掉一位，剩下7组
			myPlace=Math.min(myPlace,Elimination_16[myPlace]);
			//各个比赛结果
			get8();
			// The chosen team's own game is not simulated; writing myTeam here stores its reported
			// win before the opponent is read.
			out8[myPlace]=myTeam;
			retval=out8[Elimination_8[myPlace]];
			break;
		case 5:
			//八强
			myPlace=Math.min(myPlace,Elimination_8[myPlace]);
			//各个比赛结果
			get4();
			out4[myPlace]=myTeam;
			retval=out4[Elimination_4[myPlace]];
			break;
		case 6:
			//计算比赛结果[0]
			{
				// Picks the semi-final without the chosen team: pair 2-3 if it sits in slot 0 or
				// 1, else pair 0-1. With draws off getMatchResult gives only 1 or -1, and this
				// case returns that game's loser as the third-place opponent.
				int tmpTeam=myPlace<2?2:0;
				if(getMatchResult(out4[tmpTeam],out4[Elimination_4[tmpTeam]],false)>0)
					retval=out4[Elimination_4[tmpTeam]];
				else
					retval=out4[tmpTeam];
			}
			break;
		case 7:
			//计算比赛结果[1]
			{
				int tmpTeam=myPlace<2?2:0;
				// The other semi-final is drawn afresh and its winner returned; after a semi-final
				// win getSubInfo skips index 6, so this case comes straight after it.
				if(getMatchResult(out4[tmpTeam],out4[Elimination_4[tmpTeam]],false)<0)
					retval=out4[Elimination_4[tmpTeam]];
				else
					retval=out4[tmpTeam];
			}
			break;
		default:
			// Group game: group base plus the scheduled opponent's position.
			retval=inGroup*4+subFlow[subTeam][matchindex];
			break;
		}
		// Advancing after the pick means ReportResult and getSubInfo see the index of the game
		// just played plus one.
		matchindex++;
		return retval;
	}

	public int getMatchType(){
		// Still 0 right after the third group opponent is fetched, 1 from the round-of-16 opponent
		// on.
		if(matchindex<=3)
			//分组赛
			return 0;
		else
			//淘汰赛
			return 1;
	}
	
	//若是小组赛返回积分情况，=0表示还有比赛，=-1表示没有出线，=1表示小组出线
	//若是淘汰赛，返回是否赢球,<0为输了,>0为赢了，=0表示没有比赛
	public int getSubInfo(){
		int retval=0;
		
		switch(matchindex){
		case 3:
			//计算小组出线
			getIntegral();
			//选出排名及出线点
			getmyOut();
			//各队伍优先次序如：orderTeam={1,3,2,0}，序号为队伍本身编号
			orderTeam[0]=out16[inGroup*2];
			orderTeam[1]=out16[inGroup*2+1];
			orderIntegral[0]=Integral[orderTeam[0]];
			orderIntegral[1]=Integral[orderTeam[1]];
			int i=0,j=2;
			for(;i<4;i++){
				if(i!=orderTeam[0] && i!=orderTeam[1])
					orderTeam[j++]=i;
			}
			if(Integral[orderTeam[2]]<Integral[orderTeam[3]]){
				//交换，保证第三名在前
				j=orderTeam[2];
				orderTeam[2]=orderTeam[3];
				orderTeam[3]=j;
			}
			//各队伍的积分数，序号同上
			orderIntegral[2]=Integral[orderTeam[2]];
			orderIntegral[3]=Integral[orderTeam[3]];
			//转换为球队编号
			for(i=0;i<4;i++)
				orderTeam[i]+=inGroup*4;
			//转换为出线球队
			out16[inGroup*2]+=inGroup*4;
			out16[inGroup*2+1]+=inGroup*4;
			
			if(myPlace==-1)
				retval=-1;
			else
				retval=1;
			break;
		case 4:
		case 5:
		case 7:
		case 8:
			// Knockout codes are ±matchindex, e.g. a quarter-final loss gives -5, the key DrawInfo
			// reads.
			retval=matchRst*matchindex;
			break;
		case 6:
			retval=matchRst*matchindex;
			// After a semi-final win the counter skips 6, so the next opponent is the final's and
			// the next code ±8; after a loss the third-place game follows, coded ±7.
			if(matchRst==1)
				matchindex++;
			break;
		default:
			break;
		}
		return retval;
	}

	public void ReportResult(int matchresult){
		// matchindex-1 is the game just played, since getNextTeam already advanced the counter; 1
		// means the chosen team won, 0 a draw, -1 a loss.
		if(matchindex<=3)
			//小组赛，默认不需要计算赛果，只需要根据赛果，累计得分情况
			AddIntegral(matchresult,subTeam,subFlow[subTeam][matchindex-1]);
		else
			//淘汰赛
			matchRst=matchresult;
	}
	
	/**
	 * 3 points to the winner, 1 each for a draw; t1 is the side whose win is 1, and other values
	 * add nothing.
	 */
	private void AddIntegral(int matchresult,int t1,int t2){
		switch(matchresult){
		case -1:
			Integral[t2]+=3;
			break;
		case 0:
			Integral[t1]++;
			Integral[t2]++;
			break;
		case 1:
			Integral[t1]+=3;
			break;
		}
	}

	/**
	 * The first non-chosen position meets the other two, then the next non-chosen position meets
	 * the one left; with the chosen team at position 1 the games are 0-2, 0-3 and 2-3.
	 */
	private void getIntegral(){
		int i;
		for(i=0;i<4;i++){
			if(i!=subTeam)
				break;
		}
		int firstTeam=i;
		for(i=0;i<3;i++){
			if(subFlow[firstTeam][i]!=subTeam){
				int cpumr=getMatchResult(inGroup*4+firstTeam,inGroup*4+subFlow[firstTeam][i],true);
				AddIntegral(cpumr,firstTeam,subFlow[firstTeam][i]);
			}
		}
		
		for(i=firstTeam+1;i<4;i++){
			if(i!=subTeam)
				break;
		}
		int secondTeam=i;
		for(i=0;i<3;i++){
			if(subFlow[secondTeam][i]!=subTeam && subFlow[secondTeam][i]!=firstTeam){
				int cpumr=getMatchResult(inGroup*4+secondTeam,inGroup*4+subFlow[secondTeam][i],true);
				AddIntegral(cpumr,secondTeam,subFlow[secondTeam][i]);
			}
		}
	}

	/**
	 * Ranks by points only: jf1/ot1 hold the top score and its tied positions, jf2/ot2 the next; a
	 * new leader pushes the old ones down. Ties go by random pick, and if two or more share the
	 * top, both places come from that tie, e.g. points 4,4,4,3.
	 */
	private void getmyOut(){
		//积分及各自序号
		int jf1=0,jf2=0,ot1[]=new int[4],ot2[]=new int[3],count1=0,count2=0;
		for(int i=0;i<4;i++){
			if(Integral[i]>jf1){
				for(int j=0;j<count1;j++)
					ot2[j]=ot1[j];
				jf2=jf1;
				count2=count1;
				jf1=Integral[i];
				ot1[0]=i;
				count1=1;
			}
			else if(Integral[i]==jf1){
				ot1[count1]=i;
				count1++;
			}
			else if(Integral[i]>jf2){
				jf2=Integral[i];
				ot2[0]=i;
				count2=1;
			}
			else if(Integral[i]==jf2){
				ot2[count2]=i;
				count2++;
			}
		}
		
		if(count1==1){
			out16[inGroup*2]=ot1[0];
			if(count2==1)
				out16[inGroup*2+1]=ot2[0];
			else
				out16[inGroup*2+1]=ot2[Math.abs(rand.nextInt())%count2];
		}
		else{
			int tmpindex=Math.abs(rand.nextInt())%count1;
			out16[inGroup*2]=ot1[tmpindex];
			count2=0;
			for(int i=0;i<count1;i++){
				if(i!=tmpindex){
					ot2[count2]=ot1[i];
					count2++;
				}
			}
			out16[inGroup*2+1]=ot2[Math.abs(rand.nextInt())%count2];
		}
		
		// Ends as the chosen team's rank, 0 or 1, or -1 if it did not go through.
		myPlace=-1;
		if(out16[inGroup*2]==subTeam)
			myPlace=0;
		if(out16[inGroup*2+1]==subTeam)
			myPlace=1;
	}

	//赛果[-1,0,1]
	private int getMatchResult(int t1,int t2,boolean draw){
		int p1=Probability[t1];
		int p2=Probability[t2];
		int prob;
		if(draw){
			if(p1<p2)
				prob=p1*2+p2;
			else
				prob=p1+p2*2;
		}
		else
			prob=p1+p2;
		int rst=Math.abs(rand.nextInt())%prob;
		if(rst<p1)
			return 1;
		else if(rst<p1+p2)
			return -1;
		else
			return 0;
	}

	//出线球队
	private void getOutTeam(){
		// Qualifiers for the seven other groups; the chosen team's group is set by getmyOut.
		for(int i=0;i<8;i++){
			if(i==inGroup)
				continue;
			out16[i*2]=getTeam(i,-1);
			// The second pick excludes the first by position, so the group base is added only
			// after both picks.
			out16[i*2+1]=getTeam(i,out16[i*2]);
			out16[i*2]+=i*4;
			out16[i*2+1]+=i*4;
		}
	}

	//返回第几个队
	private int getTeam(int groupnum,int except){
		int prob=0;
		int[] split=new int[4];
		for(int i=0;i<4;i++){
			if(i!=except){
				prob+=Probability[groupnum*4+i];
				split[i]=prob;
			}
		}
		int rst=Math.abs(rand.nextInt())%prob;
		for(int i=0;i<4;i++){
			if(i!=except && rst<split[i])
				return i;
		}
		if(except==3)
			return 2;
		else
			return 3;
	}
	
	/**
	 * i runs over the lower slot of each pair, so out8[i] gets the winner of out16[i] against its
	 * partner.
	 */
	private void get8(){
		//1/2的这场比赛暂时不作记录
		for(int i=0;i<8;i++){
			if(i==myPlace || Elimination_16[i]==myPlace)
				continue;
			int tmp=Elimination_16[i];
			if(getMatchResult(out16[i],out16[tmp],false)>0)
				out8[i]=out16[i];
			else
				out8[i]=out16[tmp];
		}
	}

	/**
	 * out4[i] gets the winner of out8[i] against out8[i+4], leaving the chosen team's game to
	 * getNextTeam.
	 */
	private void get4(){
		for(int i=0;i<4;i++){
			if(i==myPlace || Elimination_8[i]==myPlace)
				continue;
			if(getMatchResult(out8[i],out8[Elimination_8[i]],false)>0)
				out4[i]=out8[i];
			else
				out4[i]=out8[Elimination_8[i]];
		}
	}
}
