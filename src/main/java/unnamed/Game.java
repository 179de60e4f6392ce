/*
 * Runs one level of a vertical-scrolling plane shooter. init reads session and record values and
 * loads sprites; handle moves the plane, tests collisions and counts level frames; render draws
 * either the game or a message box that grows and shrinks. The plane flies in one of three lanes,
 * which the HUD shows as altitude. Shots and pickups are kept in one Vector per lane, and a frame
 * draws lane 2, then lane 1, then lane 0, so lane 0 items paint over the rest. Balloons and bombs
 * sit on a circle indexed by a phase that advances each frame, and hit tests, blasts and missile
 * aiming recompute those positions with the same index rule. Each drawn position is appended to
 * moveLog, which becomes ghost data when a run ends with a new high score.
 */
package unnamed;

import com.priberex.APIClient;
import com.priberex.Record;
import com.priberex.states.GenericState;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * render and handle share every field below, so a value moved in one, such as a shot position or
 * eventTimer, is what the other sees next.
 */
public class Game extends GenericState {	
	/**
	 * Each entry is appended by addMove as "x,y,lane;", once per rendered game frame.
	 */
	private StringBuffer moveLog;//recorded moves, sent on as ghost data
	/**
	 * Passed as the anchor argument to drawString when renderMessage prints the message text.
	 */
	public int textAnchor = 150;
	public String message = "";
	/**
	 * messageShown sends render, handle and handleKeys to the message box instead of the game.
	 * messageClosing makes renderMessage shrink the box.
	 */
	public boolean messageShown = false, messageClosing = false;
	/**
	 * messageSize is the current side of the square box in pixels, grown or shrunk by 30 per frame
	 * and clamped to messageMaxSize.
	 */
	public int messageSize = 0, messageMaxSize = 0;
	public Image ghostImage;
	/**
	 * ghostAlt is the lane of the ghost image now loaded; drawGhost reloads the image only when a
	 * recorded move has a different lane.
	 */
	public int ghostX, ghostY, ghostAlt, ghostFrameW, ghostFrameH;
	public Image bonusImage,ammoImage,ammoDisplayImage,bubbleImage,levelTextImage,planeImage,objImage1,objImage2,
		projectileImage,bridgeImage,shadowImage,balloonImage,
		explosionImage,bombImage,enemyPlaneImage,livesTextImage,
		fuelTextImage,altTextImage,shackImage,airshipImage;
	/**
	 * levelTimer counts handle ticks against levelLength, eventTimer cycles 0 to 99 and gates
	 * periodic actions, and scrollSpeed sets how far scenery moves per frame.
	 */
	public  int levelLength
			, bossHits
			, blastRadius
			, shieldTimer
			, weaponIndex
			, scrollSpeed
			, bridgeHits
			, introTimer
			, levelTimer
			, fuel
			, balloonPhase
			, bombPhase
			, planeWidth
			, planeHeight
			, planeX
			, planeY
			, frameOffset
			, eventTimer
			, frameOffsetUnused
			, bg_y
			, lane
			, animFrame
			, planeSpeed;
	/**
	 * Y positions of the two scenery images, recycled above the screen once they pass the bottom.
	 */
	public int objY1,objY2;
	public int fireCooldown;
	public  int bridgeY;

	public  int balloonBaseY   // Y position of the balloon circle's centre
			, arcRadius;

	public  int bombY;

	public  int enemyPlaneX
				, enemyPlaneY

				, shackX
				, shackY

				, airshipX
				, airshipY;
	/**
	 * moveLeft and moveRight hold while a key is down and are applied once per handle tick.
	 * airshipLeft is the boss's current horizontal direction.
	 */
	public boolean moveLeft,moveRight,showLevelText,bossMode,airshipLeft;
	// shot arrays per lane: [0] 0 = player, 1 = enemy, [1] weapon id, [2]/[3] x and y, [4]/[5] velocity, [6] lane
	public Vector[] shots;
	/**
	 * Each element is int[]{x, y, frame}, with frame 0 to 5 advanced by drawExplosions.
	 */
	public Vector explosions;
	// pickup arrays per lane: [0]/[1] x and y, [2] lane timer, [3] 0 = closed, 1 = opened, [4] type
	public Vector[] pickups;

	/**
	 * One flag per balloon; 1 means destroyed and not drawn or tested. resetBalloons sets all six
	 * back to 0.
	 */
	public int[] balloonHit= new int[] {0,0,0,0,0,0};
	/**
	 * One flag per bomb of the chain drawn by drawBombs; 1 means destroyed.
	 */
	public int[] bombHit= new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	/**
	 * cosTable and sinTable are read with the same index by arcX and arcY, so sinTable must be at
	 * least as long as cosTable, whose length bounds every index through the modulo in the drawing
	 * and hit code.
	 */
	public double[] cosTable = new double[] {1.0, 0.9995500337489875, 0.9982005399352042, 0.9959527330119943, 0.9928086358538663,
			0.9887710779360422, 0.9838436927881214, 0.9780309147241483, 0.9713379748520297, 0.9637708963658905,
			0.955336489125606, 0.9460423435283869, 0.9358968236779348, 0.924909059857313, 0.9130889403123083,
			0.9004471023526769, 0.8869949227792842, 0.8727445076457512, 0.8577086813638239, 0.8419009751622686,
			0.8253356149096781, 0.8080275083121516, 0.7899922314973649, 0.7712460149971063, 0.7518057291408947,
			0.7316888688738206, 0.7109135380122771, 0.6894984329517466, 0.6674628258413078, 0.6448265472400008,
			0.621609968270664, 0.5978339822872978, 0.5735199860724561, 0.548689860581587, 0.523365951251649,
			0.4975710478917264, 0.47132836417373936, 0.4446615167417062, 0.4175945039583574, 0.39015168430822944,
			0.3623577544766728, 0.3342377271245018, 0.30581690837828845, 0.27712087505655675, 0.24817545165237204,
			0.21900668709304064, 0.18964083129783338, 0.16010431155483018, 0.13042370873814443, 0.10062573338693062,
			0.0707372016677018, 0.040785011241589925, 0.010796117058266282, -0.01920249290169376, -0.04918382191417166,
			-0.07912088880673519, -0.10898675223987243, -0.13875453495237888, -0.16839744794907832,
			-0.19788881460911031, -0.22720209469308839, -0.256310908227524, -0.28518905924502214, -0.31381055935888374,
			-0.3421496511508996, -0.3701808313512883, -0.3978788737899174, -0.4252188520981538, -0.45217616214091316,
			-0.47872654415872096, -0.5048461045998583, -0.5305113376229456, -0.5556991462506131, -0.5803868631552223,
			-0.6045522710579296, -0.6281736227227391, -0.6512296605275456, -0.6736996355945606, -0.6955633264629018,
			-0.7168010572865423, -0.7373937155412449, -0.7573227692245429, -0.7765702835332922, -0.7951189370037832,
			-0.812952037099889, -0.8300535352352212, -0.8464080412157744, -0.8620008370900624, -0.8768178903942802,
			-0.8908458667805752, -0.9040721420170599, -0.9164848133487681, -0.9280727102093315, -0.938825404273735,
			-0.9487332188431059, -0.9577872375530891, -0.9659793123979737, -0.9733020710633477, -0.9797489235606833,
			-0.9853140681578829, -0.9899924966004447, -0.993779998618555, -0.9966731657160461, -0.9986693942378133,
			-0.9997668877129282, -0.999964658471342, -0.9992625285327211, -0.997661129766618, -0.9951619033238309,
			-0.9917670983394657, -0.987479769908866, -0.982303776338233, -0.9762437756724114, -0.9693052215029627,
			-0.9614943580603009, -0.9528182145943072, -0.9432845990484785, -0.9329020910333065, -0.9216800341052066,
			-0.9096285273579481, -0.8967584163341509, -0.8830812832650302, -0.8686094366471695, -0.8533559001657043,
			-0.8373344009738853, -0.8205593573395663, -0.8030458656697367, -0.7848096869247742, -0.7658672324346439,
			-0.7462355491298099, -0.7259323042001475, -0.7049757691956655, -0.6833848035833443, -0.6611788377748886,
			-0.6383778556406677, -0.6150023765255829, -0.59107343678304, -0.5666125708436525, -0.5416417918357068,
			-0.5161835717748331, -0.4902608213407079, -0.46389686925898876, -0.43711544130703583, -0.4099406389623137,
			-0.38239691771268847, -0.35450906504813945, -0.32630217815369106, -0.2978016413236407, -0.26903310311740675,
			-0.24002245327755684, -0.21079579943078666, -0.18137944359281838, -0.15179985849836172,
			-0.12208366377743958, -0.09225760199951785, -0.06234851460699786, -0.03238331775973006,
			-0.0023889781122868677, 0.027607511454206195, 0.05757915612384159, 0.08749898343944197, 0.11734006757595104,
			0.14707555357185872, 0.17667868149685376, 0.20612281053395487, 0.2353814429544477, 0.26442824796405234,
			0.29323708539886056, 0.3217820292497193, 0.35003739099388864, 0.37797774271297857, 0.40557793997635905,
			0.4328131444694505, 0.4596588463465302, 0.4860908862879394, 0.51208547724184, 0.5376192258309556,
			0.5626691534050324, 0.5872127167200731, 0.6112278282257352, 0.6346928759426347, 0.6575867429116696,
			0.6798888261978577, 0.7015790554315867, 0.7226379108705928, 0.743046440966411, 0.7627862794194896,
			0.7818396617076199, 0.8001894410728073, 0.817819103952196, 0.8347127848391612, 0.8508552805611939,
			0.86623206396173, 0.8808292969736107, 0.894633843072409, 0.9076332790984151, 0.9198159064366408,
			0.9311707615447847, 0.9416876258196791, 0.9513570347933437, 0.9601702866503675, 0.968119450058956,
			0.9751973713085941, 0.9813976807479021, 0.9867147985168931, 0.9911439395684698, 0.9946811179746438,
			0.9973231505136018, 0.9990676595343906, 0.9999130750966424};
	
	/**
	 * Supplies the vertical offset in arcY; the index is the same one used for cosTable in arcX.
	 */
	public double[] sinTable = new double[] {0.0, 0.02999550020249566, 0.059964006479444595, 0.08987854919801104, 0.11971220728891936,
			0.14943813247359922, 0.17902957342582418, 0.20845989984609956, 0.23770262642713458, 0.26673143668883115,
			0.2955202066613396, 0.3240430283948684, 0.35227423327509005, 0.38018841512316154, 0.4077604530595703,
			0.43496553411123035, 0.46177917554148307, 0.4881772468829077, 0.5141359916531133, 0.5396320487339695,
			0.5646424733950356, 0.5891447579422697, 0.613116851973434, 0.6365371822219682, 0.6593846719714734,
			0.6816387600233345, 0.7032794192004105, 0.7242871743701429, 0.7446431199708596, 0.7643289370255054,
			0.7833269096274837, 0.8016199408837775, 0.8191915683009986, 0.8360259786005209, 0.8521080219493633,
			0.8674232255940173, 0.8819578068849478, 0.895698685680048, 0.9086334961158836, 0.920750597736136,
			0.9320390859672266, 0.9424888019316978, 0.9520903415905161, 0.9608350642060729, 0.9687151001182654,
			0.9757233578266593, 0.9818535303723599, 0.9871001010138505, 0.9914583481916865, 0.994924349777581,
			0.9974949866040546, 0.999167945271476, 0.9999417202299663, 0.9998156151342908, 0.998789743470524,
			0.9968650284539188, 0.9940432021980758, 0.9903268041561579, 0.9857191788355533, 0.9802244727880453,
			0.9738476308781949, 0.9665943918332972, 0.9584712830789138, 0.94948561486463, 0.9396454736853244,
			0.9289597150038688, 0.9174379552818093, 0.9050905633252003, 0.891928650953379, 0.8779640629990775,
			0.8632093666488733, 0.8476778401335694, 0.8313834607786829, 0.8143408924257957, 0.7965654722360865,
			0.7780731968879212, 0.758880708180922, 0.7390052780594711, 0.7184647930691266, 0.6972777382599383,
			0.6754631805511516, 0.6530407515722658, 0.6300306299958932, 0.6064535233783162, 0.5823306495240833,
			0.5576837173914185, 0.532534907555623, 0.5069068522480554, 0.4808226149886506, 0.45430566983030884,
			0.4273798802338326, 0.4000694775924224, 0.3723990394250586, 0.3443934672583933, 0.3160779642170572,
			0.2874780123425482, 0.25861934966111466, 0.22952794702126852, 0.20022998472177486, 0.17075182895115015,
			0.14112000805987207, 0.11136118868665487, 0.08150215176027444, 0.05156976839853996, 0.021590975726101733,
			-0.008407247367142845, -0.03839790450522917, -0.06835400612104157, -0.09824859374510206,
			-0.12805476426637308, -0.15774569414324163, -0.1872946635428962, -0.21667508038737268, -0.24586050428462972,
			-0.27482467032311675, -0.3035415127084217, -0.33198518822072653, -0.3601300994719607, -0.38795091794172254,
			-0.4154226067712382, -0.4425204432948445, -0.4692200412887193, -0.4954973729168368, -0.5213287903543986,
			-0.546691047069279, -0.5715613187423357, -0.595917223807756, -0.6197368435949552, -0.642998742053901,
			-0.6656819850461112, -0.687766159183966, -0.7092313902013783, -0.730058360839292, -0.7502283282299114,
			-0.769723140764017, -0.7885252544261885, -0.8066177485832342, -0.8239843412116197, -0.8406094035501892,
			-0.856477974164996, -0.8715757724135834, -0.8858892112965981, -0.8994054096851738, -0.9121122039130767,
			-0.9239981587231846, -0.9350525775584462, -0.9452655121880608, -0.954627771660214, -0.9631309305733146,
			-0.9707673366582865, -0.9775301176650956, -0.9834131875473094, -0.9884112519391295, -0.9925198129199624,
			-0.9957351730622448, -0.998054438758879, -0.9994755228272838, -0.999997146387718, -0.9996188400141856,
			-0.9983409441568879, -0.9961646088358411, -0.9930917926059359, -0.9891252607943705, -0.9842685830120421,
			-0.9785261299411393, -0.9719030694018216, -0.9644053617015315, -0.9560397542711189, -0.9468137755926097,
			-0.9367357284240799, -0.9258146823277331, -0.9140604655079076, -0.9014836559663556, -0.8880955719827551,
			-0.8739082619290228, -0.8589344934265924, -0.8431877418564172, -0.8266821782320363, -0.8094326564466194,
			-0.791454699905466, -0.7727644875559871, -0.753378839327746, -0.733315200995656, -0.7125916284799609,
			-0.6912267715971259, -0.6692398572762607, -0.6466506722561821, -0.6234795452786839, -0.5997473287940416,
			-0.5754753801952149, -0.5506855425976354, -0.525400125181877, -0.4996418831168994, -0.4734339970819319,
			-0.44680005240542686, -0.4197640178398556, -0.39235022399144975, -0.3645833414242972, -0.33648835845850006,
			-0.30809055868237306, -0.27941549819892075, -0.25048898262706976, -0.22133704387835346, -0.1919859167299489,
			-0.16246201521514805, -0.13279190885251058, -0.10300229873509079, -0.073119993501256, -0.04317188520872158,
			-0.013184925133514148};

	/**
	 * Indexed by weaponIndex: 0 main gun, 1 shield, 2 homing missile, 3 expanding blast, as
	 * handleKeys fires them.
	 */
	public int[] weaponAmmo = new int[] {0,0,0,0};
	/**
	 * level counts within a world and is shown as level+(world-1)*3; selection is the chosen plane
	 * and picks sprite files and the background mapping.
	 */
	public  int level = 0
				, savedLives = 0
				, lives = 0
				, selection = 0
				, world = 0
				, score = 0;
	/**
	 * Compared with "true" by equals, so it must be a non-null String before renderGame and die
	 * run.
	 */
	public String ghostView = "";//"true" if a ghost is in the game
	public String ghostUserName = "";
	public String ghostScore = "";
	/**
	 * Screen width the ghost run was recorded at, used as the divisor when scaling its x to this
	 * screen.
	 */
	public int ghostWidth = 0;
	/**
	 * Slots 1 to 3 are loaded in init and picked per weapon type in drawShots.
	 */
	public Image[] shotImages = new Image[4];
	/**
	 * Loaded from and written back to the record under "itemsShot"; hitBomb raises it and reacts
	 * once it equals 100.
	 */
	public int itemsShot = 0;
	
	/**
	 * Places the ghost by scaling its recorded x by screen width over ghostWidth. Example: width
	 * 240, ghostWidth 176, recorded x 88: 240*1000/176 = 1363, times 88 = 119944, divided by 1000
	 * = 119. Multiplying by 1000 before dividing keeps three decimals of the ratio in integer
	 * maths; ghostWidth must not be zero.
	 */
	public void drawGhost(Graphics g){
		//Draw the recorded run of another player, scaled to this screen width
		if(!MoveRecorder.getInstance().isDone()){
			GhostData ghostMove = MoveRecorder.getInstance().getGhostMove();
			ghostX = (((ext.getWidth()*1000)/ghostWidth)*ghostMove.x)/1000;
			// Loading only on a lane change keeps one ghost image in memory instead of one per
			// lane.
			if (ghostMove.alt!=ghostAlt){ //if different from current altitude
				ghostAlt = ghostMove.alt;
				System.out.println("Alt = "+ghostMove.alt);
				ghostImage = initImage("/resources/ghost"+selection+"_"+ghostMove.alt+".png");//load that ghost (So we don't need to preload all the images)
				// Bottom-aligns the ghost 5 px above the screen edge, the same rule
				// updatePlaneSize uses for the player.
				ghostY = ext.getHeight() - ghostImage.getHeight() - 5;
			}
				// The sheet holds three frames side by side; only the first frame, source x 0, is
				// drawn.
				ghostFrameW = ghostImage.getWidth()/3;
				ghostFrameH = ghostImage.getHeight();
				drawFrame(g,ghostImage,ghostX,ghostY,ghostFrameW,ghostFrameH,0,0,0);
				
				// The clip is opened to the full screen so the name text is not cut by a clip used
				// for the frame.
				g.setClip(0,0,ext.getWidth(),ext.getHeight());//reset the clip
				g.setColor(0x0C9AD1E4);
				// BOTTOM|HCENTER puts the text just above the ghost's top edge, centred 20 px
				// right of its left edge.
				g.drawString(ghostUserName+" "+ghostScore, ghostX+20, ghostY, Graphics.BOTTOM|Graphics.HCENTER);//write the user's name and score
		}
	}
	
	/**
	 * Order matters here: ghostView and the ammo values are read before any drawing, and shots and
	 * pickups are created before any method that adds to them can run.
	 */
	public void init(Graphics g) {
		moveLog = new StringBuffer("");
		
		ghostView = (String)getSession("ghostView");
		// Four numeric strings are expected; a non-numeric entry makes Integer.parseInt throw
		// NumberFormatException and stops init.
		String[] ammo = Record.getInstance().getSavedAmmo();
		setIntSession("amm0", Integer.parseInt(ammo[0]));
		setIntSession("amm1", Integer.parseInt(ammo[1]));
		setIntSession("amm2", Integer.parseInt(ammo[2]));
		setIntSession("amm3", Integer.parseInt(ammo[3]));
		
		weaponAmmo[0]=Integer.parseInt(ammo[0]);
		weaponAmmo[1]=Integer.parseInt(ammo[1]);
		weaponAmmo[2]=Integer.parseInt(ammo[2]);
		weaponAmmo[3]=Integer.parseInt(ammo[3]);
		
		// The stored count is parsed only when the record does not hold the text "null"; otherwise
		// itemsShot keeps its value.
		if(!Record.getInstance().getDataFromRS("itemsShot").equals("null"))
			itemsShot = Integer.parseInt(Record.getInstance().getDataFromRS("itemsShot"));
		
		// Ghost replay: the ghost data from the session is given to MoveRecorder and the first
		// move is read before the first frame.
		if(ghostView.equals("true")){
			MoveRecorder.getInstance().resetGhost();
			ghostImage = initImage("/resources/ghost"+getIntSession("sel")+"_"+lane+".png");//load the ghost
			ghostY = ext.getHeight() - ghostImage.getHeight() - 5;
			ghostUserName = (String)getSession("ghostUserName");//Get the ghost's user name
			ghostScore = (String)getSession("ghostScore");//And score
			String ghost = (String)getSession("ghost");//Get ghost data		
			MoveRecorder.getInstance().initGhost(ghost);//init the ghost with that data
			MoveRecorder.getInstance().getGhostMove();
			ghost = null;		        
		}
		
		level = getIntSession("level");//level within the current world
		savedLives = getIntSession("lives");
		// Two session keys are kept: "lives" goes to savedLives and "lifes" to lives, and reset
		// writes each back under the same key.
		lives = getIntSession("lifes");//number of lives
		selection = getIntSession("sel");//current plane
		world = getIntSession("world");//current world
		score = getIntSession("score");//current score
		ghostWidth = getIntSession("ghostWidth");
		
		System.out.println("Sel = "+selection+" world = "+world+" level = "+level);
	    pauseMenuNum = 6;
	    menuSize = 3;//the size of the pause menu
	    menuIndex = 5;//the selected item
		
	    // Three lists each, one per lane, matching the lane values 0 to 2.
	    shots= new Vector[3];
	    for(int i=0;i<3;i++) shots[i] = new Vector();
		pickups = new Vector[3];
		for(int i=0;i<3;i++) pickups[i] = new Vector();
		explosions = new Vector();
	    // Background and scenery depend on plane and world. Plane 0 uses b<world> and obj1 images;
	    // plane 1 shifts the world by one (world 1 uses b2, 3 uses b1); plane 2 shifts it by two
	    // (world 1 uses b3). Other values leave bg and the object images as they were.
	    switch (selection) {
			case 0 :
				bg = initImage("/resources/b"+world+".png");
				objImage1 = initImage("/resources/obj"+(selection+1)+"_1.png");
				objImage2 = initImage("/resources/obj"+(selection+1)+"_2.png");
				break;
			case 1 :				
				switch (world) {
					case 1 :
						bg = initImage("/resources/b2.png");
						objImage1 = initImage("/resources/obj2_1.png");
						objImage2 = initImage("/resources/obj2_2.png");
						break;
					case 2 :
						bg = initImage("/resources/b3.png");
						objImage1 = initImage("/resources/obj3_1.png");
						objImage2 = initImage("/resources/obj3_2.png");
						break;
					case 3 :
						bg = initImage("/resources/b1.png");
						objImage1 = initImage("/resources/obj1_1.png");
						objImage2 = initImage("/resources/obj1_2.png");
						break;
				}
				break;
			case 2 :				
				switch (world) {
					case 1 :
						bg = initImage("/resources/b3.png");
						objImage1 = initImage("/resources/obj3_1.png");
						objImage2 = initImage("/resources/obj3_2.png");
						break;
					case 2 :
						bg = initImage("/resources/b1.png");
						objImage1 = initImage("/resources/obj1_1.png");
						objImage2 = initImage("/resources/obj1_2.png");
						break;
					case 3 :
						bg = initImage("/resources/b2.png");
						objImage1 = initImage("/resources/obj2_1.png");
						objImage2 = initImage("/resources/obj2_2.png");
						break;
				}
				break;			
	    }
		ammoDisplayImage = initImage("/resources/disp.png");//weapon display in the HUD
		bubbleImage = initImage("/resources/bubble.png");//shield bubble
	    shieldTimer = 0;//no shield yet
	    weaponIndex = 0;//main gun
	    levelTextImage = initImage("/resources/txt_level.png");//level text
	    bridgeImage = initImage("/resources/bridge"+selection+".png");
	    shadowImage = initImage("/resources/shad"+selection+".png");//plane shadow
	    balloonImage = initImage("/resources/balloon"+selection+".png");
	    explosionImage = initImage("/resources/explosion.png");
	    enemyPlaneImage = initImage("/resources/eplane"+selection+".png");
	    shackImage = initImage("/resources/shack.png");
	    nums = initImage("/resources/gold_num.png");//numbers from the theme
	    livesTextImage = initImage("/resources/txt_lives.png");
	    altTextImage = initImage("/resources/txt_alt.png");
	    fuelTextImage = initImage("/resources/txt_fuel.png");
	    bonusImage = initImage("/resources/bonus.png");
	    ammoImage = initImage("/resources/ammo.png");
	    // handle calls levelComplete once levelTimer passes this value.
	    levelLength = 3000;//length of the level in frames
	    // Example: world 2 with plane 1 gives 3, so the background scrolls 3 px per frame and the
	    // enemy plane and shack fall 6.
	    scrollSpeed = world+selection;
	    bossMode = false;
	    airshipLeft = false;
	    airshipX = 0;
	    airshipY = -42;
	    levelTimer = 0; // frames passed in this level
	    introTimer = 0; // frames since the level started, drives the level text
	   
	    bridgeHits = 0;//hits on the bridge, it breaks at 3
	    fuel = 99;
	    showLevelText = false;
	    // Setting up the flying objects
	    enemyPlaneX = ext.getWidth()/2;
	    // Starting heights scale with scrollSpeed, so faster levels place the plane further above
	    // and it arrives at about the same time.
	    enemyPlaneY = -getRandom((scrollSpeed*2)*200, (scrollSpeed*2)*700);//start above the screen so it slides into view
	    shackX = ext.getWidth()/2;
	    shackY = -getRandom((scrollSpeed*2)*100, (scrollSpeed*2)*400);//start above the screen so it slides into view
	    bombImage = initImage("/resources/bo.png");
	    lane = 0;//The lane
	    planeImage = initImage("/resources/plane"+selection+"_"+lane+".png");//current plane sprite sheet
	    // updatePlaneSize loads the lane 0 sprite and sets planeWidth, planeHeight and planeY;
	    // planeX is assigned after it so centring uses the new width.
	    updatePlaneSize();//calculate plane size
	    planeX = (ext.getWidth()/2)-(planeWidth/2);//centre the plane
	    animFrame = 0;
	    bg_y = 0;//the y position of the background
	    bridgeY = -getRandom(scrollSpeed*200, scrollSpeed*400);
	    bombY = -getRandom(scrollSpeed*300, scrollSpeed*600);
	    planeSpeed = 5;
	    fireCooldown = 0;
	    objY1 = getRandom(-100,-300);//big object on the right
	    objY2 = getRandom(-400,-600);//small object on the left
	    moveLeft = false;
	    moveRight = false;
	    // Example: width 240 gives radius 95, so the circle spans x 25 to 215.
	    arcRadius = (ext.getWidth()/2)-25;//radius of the balloon and bomb circles
	    balloonBaseY = -getRandom(scrollSpeed*300, scrollSpeed*800);
	    
	    balloonPhase = 0;
	    bombPhase = 0;
	    for(int i=0;i<3;i++)shots[i].removeAllElements();	    
	    
		shotImages[1] = initImage("/resources/bullet.png");
		shotImages[2] = initImage("/resources/bullet2.png");
		shotImages[3] = initImage("/resources/mis.png");
		
	}
	/**
	 * Example: planeX 120, planeY 275 in lane 1 appends "120,275,1;".
	 */
	public void addMove(int x, int y, int lane) {
		moveLog.append(x+","+y+","+lane+";");
	}
	/**
	 * Handles drawing this state to the screen.
	 * 
	 */
	public void render(Graphics g) {
		
		if(messageShown){
			renderMessage(g);
		}else {
			renderGame(g);
		}
		

	}
	/**
	 * bg_y rises by scrollSpeed each frame and jumps back to minus the tile height once it is no
	 * longer negative; tiling starts at bg_y so tiles cover the screen below it.
	 */
	public void renderGame(Graphics g) {
		bg_y = bg_y<0?bg_y+scrollSpeed:-bg.getHeight();  //scroll the background
	    g.setClip(0,0,ext.getWidth(),ext.getHeight());
	    for(int i=bg_y;i<ext.getHeight();i+=bg.getHeight()){//tile the background over the screen
	      for(int j=0;j<ext.getWidth();j+=bg.getWidth()){
	        g.drawImage(bg,j,i,0);
	      }
	    }
	    g.setClip(0,0,ext.getWidth(),ext.getHeight());
	    // Scenery keeps falling while its top is above the screen bottom, then restarts above the
	    // screen.
	    objY1 = (objY1<ext.getHeight())?objY1+scrollSpeed:getRandom(-500,-800);//when off screen, restart above the top
	    objY2 = (objY2<ext.getHeight())?objY2+scrollSpeed:getRandom(-500,-800);//same as above
	    g.drawImage(objImage1, ext.getWidth()-objImage1.getWidth(), objY1, 0);
	    g.drawImage(objImage2, 0, objY2, 0);
	    
	    	// When the shadow's right edge passes the big object's left edge and the shadow's top
	    	// is above the object's bottom, the clip limits the next shadow draw to the object's
	    	// area.
	    	if((planeX+planeWidth+15)>ext.getWidth()-objImage1.getWidth()){
	    		if(planeY+5<objY1+objImage1.getHeight()){
	    			//the shadow overlaps the big object, so clip it to the overlapping part
	    			int xhit = (ext.getWidth()-objImage1.getWidth()>planeX+15)?ext.getWidth()-objImage1.getWidth():planeX+15;
	    			// The left side equals the screen width, so the clip is the object's width
	    			// when the 45 px shadow would pass the screen edge, and 45 px otherwise.
	    			int hitwidth = (ext.getWidth()-objImage1.getWidth()+objImage1.getWidth()<planeX+15+45)?objImage1.getWidth():45;
	    			g.setClip(xhit, objY1, hitwidth, objImage1.getHeight());
	    		}
	    	}
	    
	    // Shadow frames are 45 px wide, source x 90-lane*45: lane 0 uses x 90, lane 1 x 45, lane 2
	    // x 0.
	    drawFrame(g,shadowImage,planeX+15,planeY+5,45,31,90-(lane*45),0,0);//draw the plane's shadow
	    // Recording happens per rendered frame, so the log grows with frame count, not with handle
	    // ticks.
	    addMove(planeX,planeY,lane);
	    
	    // Each lane draws its shots, ghost, plane with shield and pickups, from lane 2 down to
	    // lane 0, so the plane appears among the objects of its own lane.
	    if(!bossMode){
	    	drawBombs(g);
	    	drawShack(g);
		    drawShots(g,2);
		    if(ghostAlt==2 && ghostView.equals("true")){
		    	drawGhost(g);
		    }
		    if(lane==2){
		    	drawPlane(g);
		    	drawShield(g);
		    }
		    drawPickups(g,2);
		    drawBridge(g);
		    drawShots(g, 1);
		    if(ghostAlt==1 && ghostView.equals("true")){
		    	drawGhost(g);
		    }
		    if(lane==1){
		    	drawPlane(g);
		    	drawShield(g);
		    }
		    drawPickups(g, 1);
		    drawShots(g, 0);
		    if(ghostAlt==0 && ghostView.equals("true")){
		    	drawGhost(g);
		    }
		    if(lane==0){
		    	drawPlane(g);
		    	drawShield(g);
		    }
		    
		    drawEnemyPlane(g);
		    drawBalloons(g);
		    drawPickups(g,0);
		    drawExplosions(g);
	    }else{
	    	//during the boss fight the plane sinks down to the lowest lane
	    	if(lane>0){
	    		if(eventTimer%10==0){
	    			lane--;
	    			updatePlaneSize();
	    		}
	    	}
	    	drawPlane(g);
	    	drawShield(g);
		    
	    	drawShots(g, 0);
		    drawAirship(g);
		    drawExplosions(g);
	    }
	    
	    drawHud(g);
		// introTimer counts rendered frames: it toggles the level text every 15 frames below 100,
		// keeps it shown to 199, then clears it and drops the image. handleKeys ignores game keys
		// until 175.
		if(++introTimer<100){//blink the level text first
			if(introTimer%15==0)showLevelText = !showLevelText;
		}else if(introTimer<200){//then keep it visible
			showLevelText = true;
		}else{//and finally remove it
			showLevelText = false;
			levelTextImage = null;
			System.gc();
		}
		
	    g.setClip(0,0,ext.getWidth(),ext.getHeight());//Reset the clip
	    
	    
	    if(showLevelText){
	    	g.setClip(0,0,ext.getWidth(),ext.getHeight());
	    	g.drawImage(levelTextImage, ext.getWidth()/2-37, ext.getHeight()/2-5, 0);//display level text
	    	// Example: world 2, level 1 shows 4.
	    	drawNums(g,nums,level+((world-1)*3),ext.getWidth()/2 + 17, ext.getHeight()/2-5, 10);//and the level number, counted over all worlds
	    }
	    drawNums(g,nums,score,ext.getWidth()-58,3, 100000);// draw score
	    // While paused the session holds 99 for the main gun and the current counts of the other
	    // three weapons.
	    if(ext.paused){
	    	System.out.println("Save AMMO!!!!!!!!!!!!!"+weaponAmmo[0]+".."+weaponAmmo[1]+".."+weaponAmmo[2]+".."+weaponAmmo[3]);
	    	setIntSession("amm0", 99);
			setIntSession("amm1", weaponAmmo[1]);
			setIntSession("amm2", weaponAmmo[2]);
			setIntSession("amm3", weaponAmmo[3]);
	    }
	    // The flag is cleared after use, so the ammo is read back from the session only once per
	    // request.
	    if(ext.loadGameVariables){
	    	System.out.println("get ammo!!!");
	    	weaponAmmo[0] = getIntSession("amm0");//load last ammo status from the session
			weaponAmmo[1] = getIntSession("amm1");
			weaponAmmo[2] = getIntSession("amm2");
			weaponAmmo[3] = getIntSession("amm3");
			
			ext.loadGameVariables=false;
	    }
		
	}

	/**
	 * Handles updating the game.
	 * 
	 */
	public void handle() {
		if(!messageShown){
			if(moveRight){//Move right
				// Example: width 240, planeWidth 50, speed 5: from planeX 184 the test is 239 <
				// 240 and it moves to 189; from 189 it stops.
				if((planeX+planeWidth)+planeSpeed<ext.getWidth())planeX+=planeSpeed;//as long as the image is inside the screen
			}
			if(moveLeft){//move left
				if((planeX-planeSpeed)>0)planeX-=planeSpeed;//as long as image fits inside screen
			}
			// The counter stops at 20; handleKeys fires only from 10 and sets it back to 0, so
			// shots are at least 10 ticks apart.
			if(fireCooldown<20){//firing needs a cooldown of at least 10
				fireCooldown++;
			}

			// Pre-increment then wrap: 99 becomes 100 and is replaced by 0, so values run 0 to 99
			// and 0 occurs once per 100 ticks.
			eventTimer= (++eventTimer<100)?eventTimer:0;
			
			// Each obstacle kills only in its own lane: lane 0 balloons and enemy plane, lane 1
			// the full-width bridge, lane 2 bombs and shack. hitBalloon and hitBomb also mark the
			// object destroyed and add score before die runs.
			if(lane==0&&hitBalloon(planeX,planeY,planeWidth,planeHeight)){//collision with balloons
				die();
			}
			if(lane==0&&intersects(planeX,planeY,planeWidth,planeHeight,enemyPlaneX,enemyPlaneY,enemyPlaneImage.getWidth(),enemyPlaneImage.getHeight())){//collision with enemy plane
				die();
			}
			
			if(lane==1&&intersects(planeX,planeY,planeWidth,planeHeight,0,bridgeY,ext.getWidth(),bridgeImage.getHeight())){//collision with the bridge
				die();
			}
			if(lane==2&&hitBomb(planeX,planeY,planeWidth,planeHeight)){//collision with bombs
				die();
			}
			if(lane==2&&intersects(planeX,planeY,planeWidth,planeHeight,shackX,shackY,shackImage.getWidth(),shackImage.getHeight())){//collision with the shack
				die();
			}
			// Post-increment: the test first passes when levelTimer held 3001, so with length 3000
			// the level ends on the 3002nd tick.
			if((levelTimer++)>levelLength){//the level is over
	    		levelComplete();
	    	}
		}
	}
	/**
	 * level%3==0 ends the world: the result goes to a score screen or the mission screen.
	 * Otherwise the next level starts through the GAME state, after saving a better score.
	 * loadScore must return a numeric string for parseInt.
	 */
	public void levelComplete() {
		if(level%3==0){//last level of the world
			System.out.println("get text medd completedcompleted"+(selection+1));
			setSession("missionText", getText("completed"+(selection+1)));
			lives = 0;
			String highScore = Record.getInstance().loadScore(); //get high score
			System.out.println("Game completed med score = "+score+" og highscore = "+highScore);
			if(score>Integer.parseInt(highScore)){
				System.out.println("saving score = "+score);
				Record.getInstance().saveScore(score+"");
				// The recorded moves go into the session before the state change so the score
				// screen can send them with the score.
				setSession("ghostData", moveLog.toString());
				ext.changeState(ext.SENDSCORE);
			}else{
				System.out.println("Goto menu");
				ext.changeState("Mission");
			}
	    }else{
	    	level++;
	    	levelTimer=0;
	    	if(Integer.parseInt(Record.getInstance().loadScore()) < score) {
				Record.getInstance().saveScore(score+"");
			}	    	
	    	ext.changeState(ext.GAME);
	    }
	}
	/**
	 * Set up keys.
	 * 
	 * @param keyCode
	 */
	public void handleKeys(int keyCode) {			
		if(messageShown){
			handleMessageKeys(keyCode);
		}
		else{
			// Game keys stay inactive until introTimer reaches 175.
			if(introTimer>=175){//no control while the level text is shown
				if(keyCode == Canvas.KEY_NUM9){//Change the weapon
					nextWeapon();
					// The shield cannot be selected again while one is active; nextWeapon moves
					// past it.
					if(weaponIndex == 1 && shieldTimer>0)//skip the shield while it is active
						nextWeapon();
				}
				// Press only sets the flags; handleKeyReleased clears them and handle moves the
				// plane each tick while set.
				if(ext.isRight(keyCode)){
					moveRight = true;
				}
				if(ext.isLeft(keyCode)){
					moveLeft = true;
				}
				// Lane changes stop at 0 and 2 and are ignored during the boss fight; each change
				// reloads the sprite and keeps the plane centred.
				if(!bossMode&&ext.isDown(keyCode)&&lane>0) {
					lane--;	
					updatePlaneSize();
				}
				if(!bossMode&&ext.isUp(keyCode)&&lane<2) {
					lane++;
					updatePlaneSize();
				}
				
				if(keyCode == Canvas.KEY_NUM7){
					setSession("shopAd", "false");
					ext.addState("Shop");
				}
				
				// New shots go into the list of the current lane and carry it in slot 6. Only
				// weapons 1 to 3 use ammo; the shield also starts shieldTimer at 1000, and the
				// blast resets the shared blastRadius.
				if(ext.isFire(keyCode)){
					if(fireCooldown>=10){//as long as the gun has cooled down
						switch(weaponIndex){
						case 0:
							shots[lane].addElement(new int[]{0,0,planeX+planeWidth/2,planeY-20,0,-5,lane});//main gun, from the middle of the plane straight up
							break;
						case 1:
							shots[lane].addElement(new int[]{0,1,planeX-5,planeY-20,-2,-5,lane});//shield
							shieldTimer = 1000;
							weaponAmmo[weaponIndex]--;
							weaponIndex=0;//go back to main gun
							break;
						case 2:
							shots[lane].addElement(new int[]{0,2,planeX-5,planeY-20,-2,-5,lane});//homing missile
							weaponAmmo[weaponIndex]--;
							break;
						case 3:
							shots[lane].addElement(new int[]{0,3,planeX+planeWidth/2,planeY-20,0,-5,lane});//expanding blast
							blastRadius=0;
							weaponAmmo[weaponIndex]--;
							break;
						}
						// After firing, weaponIndex moves on until it reaches a weapon with ammo.
						// Example: firing the last missile leaves weaponAmmo[2] at 0; index 3 is
						// tried, then 0.
						while(weaponAmmo[weaponIndex]<=0){//make sure it does not pick a weapon without ammo
							weaponIndex = (weaponIndex<3)?weaponIndex+1:0;
						}
						fireCooldown=0;
					}
				}
			}
		}

	}
	/**
	 * Releasing a direction stops movement on the next handle tick.
	 */
	public void handleKeyReleased(int keyCode){
		if(ext.isRight(keyCode))moveRight = false;
		if(ext.isLeft(keyCode))moveLeft = false;
	}

	/**
	 * The box grows to a square of the screen's smaller side minus 4. Example: 240x320 gives 236,
	 * and txt_y starts at 160-118+5 = 47.
	 */
	public final void showMessage(String s){
		message = s;
		messageShown = true;
		messageSize=0;
		messageMaxSize = (ext.getWidth()<ext.getHeight())?ext.getWidth()-4:ext.getHeight()-4;
		messageClosing = false;
		txt_y = (ext.getHeight()/2-messageMaxSize/2)+5;
	}
	/**
	 * Opening adds 30 per frame (30, 60 ... 240 clamped to 236, full after 8 frames) over whatever
	 * is on screen; closing also redraws the game before each smaller box. The text appears only
	 * at full size, and closeMessage runs once the size goes below 0.
	 */
	public final void renderMessage(Graphics g){
		g.setClip(2,ext.getHeight()/2-messageMaxSize/2,ext.getWidth()-4,messageMaxSize);
		if(!messageClosing){
			messageSize+=30;
		}else{
			messageSize-=30;
			renderGame(g);
		}
		if(messageSize>messageMaxSize){
			messageSize = messageMaxSize;
		}else if(messageSize<0){
			closeMessage();
		}
		g.setClip(2,ext.getHeight()/2-messageMaxSize/2,ext.getWidth()-4,messageMaxSize);
		g.setColor(0xffffff);
		g.fillRoundRect((ext.getWidth()/2 - (messageSize/2)), (ext.getHeight()/2 - (messageSize/2)), messageSize, messageSize, 3, 3);
		g.setColor(0x000000);
		g.drawRoundRect((ext.getWidth()/2 - (messageSize/2)), (ext.getHeight()/2 - (messageSize/2)), messageSize-1, messageSize-1, 3, 3);
		if(messageSize==messageMaxSize)drawString(g, message, 0,5,txt_y, textAnchor);
	}
	public final void closeMessage(){
		messageShown = false;
	}
	/**
	 * Keys act only when the box is fully open: fire starts closing, up and down scroll the text
	 * 15 px.
	 */
	public final void handleMessageKeys(int key){
		if(ext.isFire(key)&&messageSize==messageMaxSize){//continue
			messageClosing = true;
		}
		if(ext.isUp(key)&&messageSize==messageMaxSize){
			txt_y+=15;
		}
		if(ext.isDown(key)&&messageSize==messageMaxSize){
			txt_y-=15;
		}
	}
	/**
	 * Writes ammo and itemsShot to the record and the run values to the session, so init can read
	 * them back.
	 */
	public void reset() {
		Record.getInstance().setSavedAmmo(new String[]{weaponAmmo[0]+"",weaponAmmo[1]+"",weaponAmmo[2]+"",weaponAmmo[3]+""});
		setIntSession("level", level);
		setIntSession("lives", savedLives);
		setIntSession("lifes", lives);
		setIntSession("sel", selection);
		setIntSession("score", score);
		Record.getInstance().setDataInRS("itemsShot", itemsShot+"");
	}

	/**
	 * The new circle centre is placed relative to the enemy plane's height. In the last 500 frames
	 * of a level it is parked at -5000 so no balloons return before the level ends.
	 */
	public final void resetBalloons(){
		balloonBaseY = getRandom((enemyPlaneY-500),(enemyPlaneY-800));
		if(levelTimer>levelLength-500)balloonBaseY=-5000;//no new balloons at the end of the level
		for(int i=0;i<balloonHit.length;i++)balloonHit[i] = 0;
	}
	/**
	 * The bridge falls 1 px per frame whatever scrollSpeed is, and restarts above the screen once
	 * past the bottom; in the last 500 frames a bridge above the screen is parked at -5000.
	 */
	public final void drawBridge(Graphics g)
  	{	  
		bridgeY = (bridgeY<(ext.getHeight()))?bridgeY+1:getRandom(-500,-1000);
		if(levelTimer>levelLength-500&&bridgeY<0)bridgeY=-5000;
		  
		g.setClip(0,0,ext.getWidth(),ext.getHeight());
		for(int j=0;j<ext.getWidth();j+=bridgeImage.getWidth()){
			g.drawImage(bridgeImage, j,bridgeY , 0);
		}
		// In lane 0 the shadow is also drawn across the bridge, clipped to the bridge strip;
		// drawing the whole sheet 90 px left lands its lane 0 frame, at source x 90, at planeX+15.
		if(lane==0){//the plane flies below the bridge
			if(planeY+5<bridgeY+bridgeImage.getHeight()){
				g.setClip(planeX+15,bridgeY+2,45,bridgeImage.getHeight()-4);
				g.drawImage(shadowImage,planeX+15-90,planeY-5, 0);//draw the shadow on the bridge, lane 0's frame
			}
		}
	}
	
	/**
	 * Above 50 the bubble stays on; from 50 down it shows only when shieldTimer%10 is below 5,
	 * blinking every 5 counts.
	 */
	public final void drawShield(Graphics g)//render the shield bubble, blinking when it is about to run out
	{
		if(shieldTimer>0){
			g.setClip(0,0,ext.getWidth(),ext.getHeight());
			if(shieldTimer>50){
				g.drawImage(bubbleImage,planeX+planeWidth/2-bubbleImage.getWidth()/2,planeY+planeHeight/2-bubbleImage.getHeight()/2, 0);
			}else if(shieldTimer%10<5)
	      		g.drawImage(bubbleImage,planeX+planeWidth/2-bubbleImage.getWidth()/2,planeY+planeHeight/2-bubbleImage.getHeight()/2, 0);
		}
	}
	
	/**
	 * The boss drops 1 px per frame to y 0 and then bounces between the screen edges 1 px per
	 * frame. Its shots go into lane 0's list with the current lane in slot 6, with a pattern set
	 * by world. Example, world 2: every 15 ticks, on multiples of 30 two straight type 1 shots,
	 * otherwise two type 2 shots drifting 2 px left and right.
	 */
	public final void drawAirship(Graphics g)//render the boss moving side to side and firing
  	{
		airshipY = (airshipY<0)?airshipY+1:0;
		if(airshipLeft)
		{
			if((--airshipX)<=0)airshipLeft = false;
		}
		else if((++airshipX)+airshipImage.getWidth()>=ext.getWidth())
		{
			airshipLeft = true;
		}
		switch(world)
	    {
			case 1:
				if(eventTimer%25==0){
					shots[0].addElement(new int[]{1,0,airshipX+27,airshipY+42,0,5,lane});
					shots[0].addElement(new int[]{1,0,airshipX+62,airshipY+42,0,5,lane});
				}
				break;
			case 2:
				if(eventTimer%15==0){
					if(eventTimer%30==0){
						shots[0].addElement(new int[]{1,1,airshipX+27,airshipY+42,0,5,lane});
						shots[0].addElement(new int[]{1,1,airshipX+62,airshipY+42,0,5,lane});
					}else{
						shots[0].addElement(new int[]{1,2,airshipX+airshipImage.getWidth()/2,airshipY+42,-2,5,lane});
						shots[0].addElement(new int[]{1,2,airshipX+airshipImage.getWidth()/2,airshipY+42,2,5,lane});
					}
				}
				break;
			case 3:
				if(eventTimer%20==0){
					if(eventTimer%40==0){
						shots[0].addElement(new int[]{1,1,airshipX+airshipImage.getWidth()/2,airshipY+42,0,5,lane});
						shots[0].addElement(new int[]{1,3,airshipX+airshipImage.getWidth()/2,airshipY+42,-2,5,lane});
						shots[0].addElement(new int[]{1,3,airshipX+airshipImage.getWidth()/2,airshipY+42,2,5,lane});
					}else{
						shots[0].addElement(new int[]{1,0,airshipX+27,airshipY+42,0,5,lane});
						shots[0].addElement(new int[]{1,0,airshipX+62,airshipY+42,0,5,lane});
					}
				}
				break;
	    }
	    g.setClip(0,0,ext.getWidth(),ext.getHeight());
	    g.drawImage(airshipImage,airshipX,airshipY, 0);
  	}
  	
	/**
	 * Fuel drops by one when eventTimer is 0 and this object is ext.gs, so once per 100 ticks. The
	 * panel stacks rows of 6 px labels and 11 px digits; the ammo row shows the selected weapon as
	 * a 17 px frame at source x 17*weaponIndex.
	 */
	public final void drawHud(Graphics g)//draw weapon, ammo, fuel, altitude and lives
	{
		if(eventTimer==0&&ext.gs == this)fuel--;

		g.setClip(0,0,ext.getWidth(),ext.getHeight());
		g.setColor(0x000000);
		g.fillRect(0,ext.getHeight()-56-61,17+12,30+39);
		
		int y=ext.getHeight()-56-60;

	   	drawFrame(g,ammoDisplayImage,0+11,y,17,6,17*weaponIndex,0,0);//draw a frame showing the current selected weapon
	   	y+=6;
	   	drawNums(g,nums,weaponAmmo[weaponIndex],10,y, 10);//draw the ammo
	   	y+=11;
	   	
	   	g.setClip(0,0,ext.getWidth(),ext.getHeight());
	   	g.drawImage(fuelTextImage,28-fuelTextImage.getWidth(),y, 0);//draw Fuel text
	   	y+=6;
	    drawNums(g,nums,fuel,10,y, 10);//draw the Fuel
	    y+=11;
	    	    
	    g.setClip(0,0,ext.getWidth(),ext.getHeight());
        g.drawImage(altTextImage,28-altTextImage.getWidth(),y, 0);//draw Alt text
        y+=6;        
        drawNums(g,nums,lane,10,y, 10);//draw Altitude
        y+=11;
        
        g.setClip(0,0,ext.getWidth(),ext.getHeight());
        g.drawImage(livesTextImage,28-livesTextImage.getWidth(),y, 0);//draw "lives"
        y+=6;        
	    drawNums(g,nums,lives,10,y, 10);//draw lives
	}

	/**
	 * The enemy plane falls 2*scrollSpeed per frame and moves 2 px per frame toward planeX. It
	 * fires only when within 2 px of it, with the player in lane 0 and itself on screen above the
	 * player, every 25 ticks.
	 */
	public final void drawEnemyPlane(Graphics g)
  	{
		g.setClip(0,0,ext.getWidth(),ext.getHeight());
		g.drawImage(enemyPlaneImage,enemyPlaneX,enemyPlaneY, 0);
		enemyPlaneY+=scrollSpeed*2;
  	    
  	    if(enemyPlaneX-2>planeX){
  	    	enemyPlaneX-=2;
  	    } else if(enemyPlaneX+2<planeX){
  	    	enemyPlaneX+=2;
  	    }else if(lane==0&&enemyPlaneY>0&&enemyPlaneY<planeY){//Only shoot if in bottom lane
  	    	if(eventTimer%25==0)
  	    		shots[0].addElement(new int[]{1,0,enemyPlaneX+(enemyPlaneImage.getWidth()/2),enemyPlaneY+enemyPlaneImage.getHeight()+20,0,5,0});
  	    }
  	    // It restarts at least 500 px above the balloons. Example: balloonBaseY -300 gives h -800,
  	    // and getRandom is called with -1300 and -1600; any base below -400 leaves h at -100.
  	    if(enemyPlaneY>(ext.getHeight())){//restart above the balloons
  	    	int h = balloonBaseY-500;
  	    	h = (h<-100)?h:-100;
  	    	enemyPlaneY = getRandom(h-500,h-800);
  	    	if(levelTimer>levelLength-500)enemyPlaneY=-5000;
  	    }
  	}
	/**
	 * Mirrors drawEnemyPlane for lane 2: the shack falls, tracks planeX, fires into lane 2's list
	 * only when the player is in lane 2, and restarts above the balloons.
	 */
	public final void drawShack(Graphics g)
  	{
		g.setClip(0,0,ext.getWidth(),ext.getHeight());
		g.drawImage(shackImage,shackX,shackY, 0);
		shackY+=scrollSpeed*2;
  	    
  	    if(shackX-2>planeX){
  	    	shackX-=2;
  	    } else if(shackX+2<planeX){
  	    	shackX+=2;
  	    }else if(lane==2&&shackY>0&&shackY<planeY){//Only shoot if in top lane
  	    	if(eventTimer%25==0)
  	    		shots[2].addElement(new int[]{1,0,shackX+(shackImage.getWidth()/2),shackY+shackImage.getHeight()+20,0,5,2});
  	    }
  	    if(shackY>(ext.getHeight())){
  	    	int h = balloonBaseY-500;  	    
  	    	h = (h<-100)?h:-100;
  	    	shackY = getRandom(h-500,h-800);
  	    	if(levelTimer>levelLength-500)shackY=-5000;
  	    }
  	}

	
	/**
	 * The phase advances one index per frame and wraps to 0 when phase+1 would reach the last
	 * index. Six balloons sit 35 indices apart, wrapped by modulo, and the whole circle falls with
	 * scrollSpeed until its centre passes the bottom by one radius.
	 */
	public final void drawBalloons(Graphics g)
  	{
		g.setClip(0,0,ext.getWidth(),ext.getHeight());
	    int m = 0;//index into the circle tables
	    balloonPhase = ((balloonPhase+1)<(cosTable.length-1))?balloonPhase+1:0;
	    for(int i=0;i<6;i++)//6 balloons on a circle
	    {
  		    m = balloonPhase+(i*35);//spacing between the balloons
  		    if(m>=cosTable.length)m = (balloonPhase+(i*35))%cosTable.length;
  		    	if(balloonHit[i]==0)g.drawImage(balloonImage,arcX(m),arcY(m), 0);
	    }
	    balloonBaseY+=scrollSpeed;
	    if(balloonBaseY>ext.getHeight()+arcRadius)//the balloons left the screen
  	    	resetBalloons();
  	}


	/**
	 * Phase advances two indices per frame. Each of the 15 bombs takes x from the circle, 7
	 * indices apart, and y from bombY minus 10 px per bomb, forming a vertical chain whose links
	 * swing sideways.
	 */
	public final void drawBombs(Graphics g)
  	{
		g.setClip(0,0,ext.getWidth(),ext.getHeight());
  		bombPhase = ((bombPhase+2)<(cosTable.length-1))?bombPhase+2:0;
  		int m = 0;//index into the circle tables
  		for(int i=0;i<15;i++)
  		{
  			m = bombPhase+(i*7);//spacing between the bombs
  			if(m>=cosTable.length)m = (bombPhase+(i*7))%cosTable.length;
  			
  			if(bombHit[i]==0){
  				g.setColor(0xFF0000);
  				g.drawImage(bombImage,arcX(m),bombY -(i*10), 0);
  			}
  		}
  		bombY+=scrollSpeed;
  	}
  	/**
  	 * Strict comparisons: an edge exactly on the other box's border does not count. Example:
  	 * (0,0,10,10) against (5,5,10,10) hits, since the right and bottom edges, 10, lie inside 5 to
  	 * 15. Box 1 (0,0,30,30) against (5,5,10,10) does not, since neither of its x edges lies inside
  	 * 5 to 15, so argument order matters.
  	 */
  	public static boolean intersects(int x1,int y1,int w1,int h1, int x2,int y2,int w2,int h2){//hit test, true if a corner edge of the first box lies inside the second
  		boolean hit = (((x1>x2)&&(x1<x2+w2))||((x1+w1)>x2&&(x1+w1)<(x2+w2)))
  	  		    	&&
  	  	  			(((y1>y2)&&(y1<(y2+h2)))||((y1+h1)>y2&&(y1+h1)<(y2+h2)));
  		return hit;
  	}
  	/**
  	 * Tests intact balloons in order and stops at the first hit: marks it, adds score and an
  	 * explosion, and may drop a closed pickup into lane 0 with type getRandom(0,1), but only when
  	 * the balloon is above the bottom 75 px.
  	 */
  	public final boolean hitBalloon(int x,int y,int w,int h){
  		int m = 0;
  	    for(int i=0;i<6;i++){
  	    	if(balloonHit[i]==0)
  	    	{//only count balloons that haven't been hit yet
  	    		m = balloonPhase+(i*35);
  	    		if(m>=cosTable.length)m = (balloonPhase+(i*35))%cosTable.length; 
  	    		int x_ = arcX(m);
  	    		int y_ = arcY(m);
  	    		if(intersects(x,y,w,h,x_,y_,balloonImage.getWidth(),balloonImage.getHeight()))
  	    		{
  	    			balloonHit[i] = 1;
  	    			addScore();
  	    			explosions.addElement(new int[]{x_,y_,0});
  	    			if(y_<ext.getHeight()-75&&getRandom(0, 5)==1)//not over the HUD, and only sometimes drop a pickup
  	    				pickups[0].addElement(new int[]{x_,y_,0,0,getRandom(0, 1)});
  	    			return true;
  	    		}
	    	}
  	    }
  	    return false;
  	}
  	
  	/**
  	 * Same pattern for bombs, with pickups going into lane 2. itemsShot rises per bomb, and the
  	 * message and award call run when it equals exactly 100, not on later hits.
  	 */
  	public final boolean hitBomb(int x,int y,int w,int h){
  		int m = 0;
	    for(int i=0;i<15;i++){
	    	if(bombHit[i]==0)
	    	{//only count bombs that haven't been hit yet
	    		m = bombPhase+(i*7);
	    		if(m>=cosTable.length)m = (bombPhase+(i*7))%cosTable.length;
	    		int x_ = arcX(m);
	    		int y_ = bombY-(i*10);
	    		if(intersects(x,y,w,h,x_,y_,bombImage.getWidth(),bombImage.getHeight()))
	    		{
	    			bombHit[i] = 1;
	    			System.out.println("Bumb colluission!!!!!!!!!!!!!");
	    			itemsShot++;
	    			if(itemsShot==100){
	    				showMessage("Congratulations! You won the Kapow Award by shooting down 100 airplanes.");
	    				APIClient.getInstance().setAward(Record.getInstance().getSessionID(), "100", "8");
	    			}
	    			explosions.addElement(new int[]{x_,y_,0});
	    			addScore();
	    			if(y_<ext.getHeight()-75&&getRandom(0, 5)==1)//not over the HUD, and only sometimes drop a pickup
	    				pickups[2].addElement(new int[]{x_,y_,0,0,getRandom(0, 1)});
	    			return true;
	    		}
		    }
	    }
	    
	    return false;
  	}
  	
  	/**
  	 * Example: world 3 with plane 2 adds 25 per target.
  	 */
  	public final void addScore(){
  		score+=5*(world+selection);
  	}

  	/**
  	 * Index 0 gives the circle's left point: width 240, radius 95, cos 1.0 gives 120-95 = 25.
  	 */
  	public final int arcX(int i){
  		return ext.getWidth()/2-(int)(arcRadius*cosTable[i]);
  	}
  	/**
  	 * The circle's centre height is balloonBaseY, so moving that one field moves all six balloons.
  	 */
  	public final int arcY(int i){
  		return balloonBaseY + (int)(arcRadius * sinTable[i]);
  	}
  	
  	/**
  	 * A closed pickup's hitbox is one cell of a 2x3 sheet (half width, third height); an opened
  	 * ammo pickup uses the full ammo image width and a third of its height. The first shot opens
  	 * it, the second removes it; each hit scores and adds an explosion at the shot.
  	 */
  	public final boolean hitPickup(int x, int y, int w, int h, int pickupLane){
  		 for(int j=0; j < pickups[pickupLane].size(); j++){
  			int[] st = ((int[])pickups[pickupLane].elementAt(j));
  			int px = (bonusImage.getWidth()/2);
  			int py = (bonusImage.getHeight()/3);
  			if(st[3]==1&&st[4]==1){
  				px = (ammoImage.getWidth());
  				py = (ammoImage.getHeight()/3);
  			}
  			if(intersects(x,y,w,h,st[0],st[1],px,py)){
  				
    			explosions.addElement(new int[]{x,y,0});
    			addScore();
    			if(st[3]==0){    			
    				st[3]=1;//first hit opens it
    			}
    			else{
    				pickups[pickupLane].removeElementAt(j);
    			}
    			return true;
  			}
  		}
		return false;
  	}
  	
  	/**
  	 * Each pickup is int[]{x, y, lane timer, opened, type}. It falls with scrollSpeed. Closed, it
  	 * kills the plane in its lane; opened, type 0 gives 20 fuel up to 99, other types give ammo up
  	 * to 99. Taking one returns at once, so the rest of the lane's list skips this frame.
  	 */
  	public final void drawPickups(Graphics g, int pickupLane){
  		g.setClip(0,0,ext.getWidth(),ext.getHeight());
  		for(int i=0;i<pickups[pickupLane].size();i++){
  			int st[] = ((int[])pickups[pickupLane].elementAt(i));
  			st[1] += scrollSpeed;
  			if(st[3]==0){//closed, collides with the plane
	  			if(pickupLane==lane&&intersects(st[0], st[1], bonusImage.getWidth()/2, bonusImage.getHeight()/3,planeX,planeY,planeWidth,planeHeight))die();
	  			// Closed pickups use the sheet's first column; the row is the pickup's lane, at y
	  			// bonusHeight/3*lane.
	  			drawFrame(g,bonusImage,st[0],st[1],bonusImage.getWidth()/2,bonusImage.getHeight()/3,0,bonusImage.getHeight()/3*pickupLane,0);
  			}else{
  				if(st[4]==0){//fuel
  		  			drawFrame(g,bonusImage,st[0],st[1],bonusImage.getWidth()/2,bonusImage.getHeight()/3,bonusImage.getWidth()/2,bonusImage.getHeight()/3*pickupLane,0);
	  				if(pickupLane==lane&&intersects(st[0], st[1], bonusImage.getWidth()/2, bonusImage.getHeight()/3,planeX,planeY,planeWidth,planeHeight)){
	  	  		  		fuel = (fuel+20>99)?99:fuel+20;
	  	  		  		pickups[pickupLane].removeElementAt(i);
	  	  		  		return;
	  	  		  	}
  				}else{//ammo
  					// The ammo image is reloaded for each drawn ammo pickup from bon<type>.png.
  					ammoImage = initImage("/resources/bon"+st[4]+".png");
  		  			drawFrame(g,ammoImage,st[0],st[1],ammoImage.getWidth()/3,ammoImage.getHeight(),(ammoImage.getWidth()/3)*pickupLane,0,0);
  		  		  	
  		  			if(pickupLane==lane&&intersects(st[0], st[1], ammoImage.getWidth()/3, ammoImage.getHeight(),planeX,planeY,planeWidth,planeHeight)){
	  		  			switch(st[4]){
	  		  				case 1:
	  		  					weaponAmmo[st[4]] = (weaponAmmo[st[4]]+1>99)?99:weaponAmmo[st[4]]+1;
	  		  					break;
							case 2:
								weaponAmmo[st[4]] = (weaponAmmo[st[4]]+3>99)?99:weaponAmmo[st[4]]+3;
	  		  					break;
							case 3:
								weaponAmmo[st[4]] = (weaponAmmo[st[4]]+1>99)?99:weaponAmmo[st[4]]+1;
	  		  					break;
	  		  		  	}
	  		  			
	  		  			pickups[pickupLane].removeElementAt(i);
	  		  			return;
  		  		  	}
  				}
  			}
  			// Post-increment: the timer passes values 0 to 50, and on the 51st frame the pickup
  			// moves to the list of the lane above. i-- keeps the loop on the element that slid
  			// into this slot; in lane 2 only the timer resets.
  			if(st[2]++>=50){//after a while the pickup rises to the next lane
  				st[2] = 0;	
  		  		if(pickupLane<2){
  		  			pickups[pickupLane+1].addElement(st);
  		  			pickups[pickupLane].removeElementAt(i--);
  		  		}
  			}
  			if(st[1]>ext.getHeight()){
  				pickups[pickupLane].removeElementAt(i--);
  			}
  		}
  	}
  	
	/**
	 * Fast atan2 in radians, from -pi to pi. For x >= 0 it uses pi/4*(1-r) with r=(x-|y|)/(x+|y|):
	 * (1,0) gives 0, (1,1) gives pi/4, (0,1) gives pi/2. For x < 0, (-1,0) gives 3pi/4+pi/4 = pi.
	 * Both 0 make a 0.0/0.0 division, which is NaN in Java doubles.
	 */
	public double atan2(double y, double x) {
		
        double a = Math.PI / 4;
        double r = (x - Math.abs(y)) / (x + Math.abs(y));
        double angle;

        if (x >= 0) 
        		angle = a - a * r;
		else
			angle = 3 * a - a * ((x + Math.abs(y)) / (Math.abs(y) - x));

		if (y < 0)
				return(-angle);
        else
				return(angle);
    }
	
	/**
	 * Bit-by-bit integer square root, rounding down. Example 50: remainder shifts down to 16; then
	 * 50-16 leaves 34 and root 16; 34-20 leaves 14 and root 12; 14-13 leaves 1 and root 7; result
	 * 7.
	 */
	public int sqrt(int x) {//integer square root
	    int xr = x;
	    int remainder;
	    int root;
	    root = 0;
	    remainder = 0x40000000;
	    while (remainder > xr) {
	    	remainder >>= 2;
	    }
	    while (remainder != 0) {
	        if (xr >= root + remainder) {
	            xr -= root + remainder;
	            root += remainder << 1;
	        }
	        root >>= 1;
	       remainder >>= 2;
	    }
	    return root;
	}	
	
  	/**
  	 * The angle is taken from target to missile and the step is subtracted, so the missile moves 5
  	 * px toward the target; the compound assignment truncates the double to int. The sheet holds
  	 * 15x15 cells, four per row, one per 22.5 degrees: 90 degrees is cell 4, column 0 of row 1.
  	 */
  	public final void steerMissile(Graphics g, int[] b, int x, int y, int targetX, int targetY){//move the missile towards the target
  		double toRadian = Math.PI / 180;
  	    double p = atan2(y - targetY, x - targetX) / toRadian;
  	     
  	    b[2] -= 5*Math.cos(p*toRadian);
  	    b[3] -= 5*Math.sin(p*toRadian);

  		drawFrame(g,projectileImage,b[2],b[3],15,15,(int)(p/22.5%4)*15,(int)(p/22.5/4)*15,0);//frame by direction, 16 directions
  	}
   	/**
   	 * Example: (0,0) to (3,4) gives 5; results are rounded down by sqrt.
   	 */
   	public final int distance(int x1, int y1, int x2, int y2){//distance between 2 points
	    	int dx = Math.abs(x1 - x2);
	    	int dy = Math.abs(y1 - y2);
	    	return sqrt(dx*dx+dy*dy);
	  	}
  	/**
  	 * Same as the full blast, but always draws the blast circle.
  	 */
  	public final void blast(int[] straight, int x, int y, int range, Graphics g){
  		blast(straight, x, y,range,true,g);
  	}
  	/**
  	 * Everything within range+20 of (x,y) is destroyed or opened: balloons, bombs, enemy plane,
  	 * shack, closed pickups. The bridge is tested only on height, range from its bottom edge, and
  	 * when hit it moves to y 1000 so drawBridge restarts it above the screen.
  	 */
  	public final void blast(int[] straight, int x, int y, int range, boolean render, Graphics g){
  		//destroy everything within the range around x,y
  		for(int t=0;t<6;t++){
	  		if(balloonHit[t]==0){
	  			int m = balloonPhase+(t*35);
		  		if(m>=cosTable.length)m = (balloonPhase+(t*35))%cosTable.length;
	  			if(distance(x,y,arcX(m),arcY(m))<=range+20){
	  				balloonHit[t] = 1;
	  				
	    			explosions.addElement(new int[]{arcX(m),arcY(m),0});
	  			}
	  		}
  		}
  		
  		if(distance(x,y,x,bridgeY+bridgeImage.getHeight())<=range){
			explosions.addElement(new int[]{ext.getWidth()/6,bridgeY+bridgeImage.getHeight()/2,0});
			explosions.addElement(new int[]{(ext.getWidth()/6)*2,bridgeY+bridgeImage.getHeight()/2-10,0});
			explosions.addElement(new int[]{(ext.getWidth()/6)*3,bridgeY+bridgeImage.getHeight()/2,0});
			explosions.addElement(new int[]{(ext.getWidth()/6)*4,bridgeY+bridgeImage.getHeight()/2-10,0});
			explosions.addElement(new int[]{(ext.getWidth()/6)*5,bridgeY+bridgeImage.getHeight()/2,0});
			// Setting y to 1000 takes the bridge off screen at once; the white rectangle below is
			// then drawn at that height.
			bridgeY=1000;
			addScore();
			bridgeHits=0;
			g.setClip(0,0,ext.getWidth(),ext.getHeight());
			g.setColor(0xFFFFFF);
			g.fillRect(0, bridgeY, ext.getWidth(), bridgeImage.getHeight());
		}
  		
  		for(int h=0;h<15;h++){
	  		if(bombHit[h]==0){
	  			int m = bombPhase+(h*7);
	  			if(m>=cosTable.length)m = (bombPhase+(h*7))%cosTable.length;
	  			int x_ = arcX(m);
	  			int y_ = bombY-(h*10);
	  			if(distance(x,y,x_,y_)<=range+20){
	  				bombHit[h] = 1;
	    			explosions.addElement(new int[]{x_,y_,0});
	    			addScore();
	  			}
	  		}
  		}
  		
  		if(distance(x,y,enemyPlaneX+enemyPlaneImage.getWidth()/2,enemyPlaneY+enemyPlaneImage.getHeight()/2)<=range+20){
  			explosions.addElement(new int[]{enemyPlaneX+enemyPlaneImage.getWidth()/2,enemyPlaneY+enemyPlaneImage.getHeight()/2,0});
		  	int h = balloonBaseY-500;
		  	h = (h<-100)?h:-100;
		  	// A destroyed enemy plane restarts above the balloons with the same rule as
		  	// drawEnemyPlane.
		  	enemyPlaneY = getRandom(h-500,h-800);
		  	addScore();
  		}
  		
  		if(distance(x,y,shackX+shackImage.getWidth()/2,shackY+shackImage.getHeight()/2)<=range+20){
  			explosions.addElement(new int[]{shackX+shackImage.getWidth()/2,shackY+shackImage.getHeight()/2,0});
		  	shackY = getRandom(-500,-800);
		  	addScore();
  		}
  		
  		for(int i=0;i<pickups.length;i++){
	  		for(int j=0; j < pickups[i].size(); j++){
	  			int[] st;
	  			if((st = ((int[])pickups[i].elementAt(j)))[3]==0&&distance(x,y,st[0]+(bonusImage.getWidth()/2)/2,st[1]+(bonusImage.getHeight()/3)/3)<=range+20){
	  				explosions.addElement(new int[]{st[0]+(bonusImage.getWidth()/2)/2,st[1]+(bonusImage.getHeight()/3)/3,0});
	  				addScore();
	    			st[3]=1;
	  			}
	  		}
  		}
  		
  		if(render){
  		g.setClip(0,0,ext.getWidth(),ext.getHeight());
  		g.setColor(0xffffff);
  		g.drawArc(x-range,y-range,range*2,range*2,0,360);
  		}
  	}
  	
  	/**
  	 * handled tracks each shot: 0 moves by its velocity and draws, 1 means it was already drawn
  	 * this frame, 2 means removed or absorbed and skips later tests. Each removal does shoot-- so
  	 * the next element, now at this index, is not skipped.
  	 */
  	public final void drawShots(Graphics g, int shotLane){
  		int[] st;
  		
  		g.setClip(0,0,ext.getWidth(),ext.getHeight());
  		for(int shoot=0;shoot<shots[shotLane].size();shoot++){
  			int handled = 0;//0 = move and draw, 1 = already drawn, 2 = removed or absorbed
  			if((st = ((int[])shots[shotLane].elementAt(shoot)))[0]==0){//player shot
  				switch(st[1]){
				  	case 0:
				  		projectileImage = shotImages[1];
				  		break;
	  				case 1://shield
	  					projectileImage = shotImages[2];
	  					// A shield shot never moves; each frame it blasts a 35 px radius around
	  					// the plane without drawing a circle and counts shieldTimer down, so 1000
	  					// lasts about 1000 frames.
	  					blast(st,planeX+planeWidth/2,planeY+planeHeight/2,35,false,g);
  				  		if(shieldTimer--<=0)
  				  			shots[shotLane].removeElementAt(shoot--);
  				  		handled = 2;
	  					break;
	  				case 2://homing missile
	  					projectileImage = shotImages[3];
	  					// In lane 0 the missile chooses between the enemy plane and the nearest
	  					// intact balloon. With no balloons left, d stays 10000, so the plane is
	  					// chosen whenever it is nearer than that.
	  					if(shotLane==0){//enemy plane or nearest balloon
	  						int targetDist = distance(st[2]+7, st[3]+7, enemyPlaneX+enemyPlaneImage.getWidth()/2, enemyPlaneY+enemyPlaneImage.getHeight());
	  						int d = 10000, sX = 300, sY = 300;
	  						for(int t=0;t<6;t++){
	  					  		if(balloonHit[t]==0){
	  					  			int po = balloonPhase+(t*35);
	  					  			if(po>=cosTable.length)po = (balloonPhase+(t*35))%cosTable.length;
	  					  			int m = distance(st[2]+7, st[3]+7, arcX(po),arcY(po));
	  					  			if(d > m){
	  					  				d = m; 
	  					  				sX = arcX(po);
	  					  				sY = arcY(po);	
	  					  			}
	  					  		}
	  						}
	  						if(targetDist<d){
	  							steerMissile(g,st,st[2]+7, st[3]+7, enemyPlaneX+enemyPlaneImage.getWidth()/2, enemyPlaneY+enemyPlaneImage.getHeight());
	  						}else{
	  							steerMissile(g,st,st[2]+7, st[3]+7, sX+10, sY+20);
	  						}
	  					}else if(shotLane==1){//bridge
	  						steerMissile(g,st,st[2]+7, st[3]+7, ext.getWidth()/2, bridgeY+bridgeImage.getHeight());
	  					}else if(shotLane==2){//shack or nearest bomb
	  						// In lane 2 the same choice is made between the shack and the nearest
	  						// intact bomb, starting from 1000 instead of 10000.
	  						int targetDist = distance(st[2]+7, st[3]+7, shackX+shackImage.getWidth()/2, shackY+shackImage.getHeight());
	  						int d = 1000, sX = 0, sY = 0;
	  						for(int t=0;t<15;t++){
	  							if(bombHit[t]==0){
	  								int po = bombPhase+(t*7);
	  								if(po>=cosTable.length)po = (bombPhase+(t*7))%cosTable.length;
	  								int m = distance(st[2]+7, st[3]+7, arcX(po), bombY-(t*10));
	  								if(d > m){
	  									d = m;
	  									sX = arcX(po);
	  									sY = bombY-(t*10);	
	  								}
	  							}
	  						}
	  						if(targetDist<d){
	  							steerMissile(g,st,st[2]+7, st[3]+7, shackX+shackImage.getWidth()/2, shackY+shackImage.getHeight());
	  						}else{
	  							steerMissile(g,st,st[2]+7, st[3]+7, sX+10, sY+20);
	  						}
	  					}
  						handled = 1;
						break;
	  				case 3://expanding blast
					projectileImage = shotImages[1];
					// The blast circle grows 10 px per frame around the plane and is removed past
					// twice the screen height; height 320 ends it at radius 650, after 65 frames.
					blastRadius+=10;
					blast(st,planeX+planeWidth/2,planeY+planeHeight/2,blastRadius,g);
			  		if(blastRadius>ext.getHeight()*2){
			  			shots[shotLane].removeElementAt(shoot--);
			  		}
			  		handled = 1;
	  				break;		  				
  				}
  			}else{//enemy shot
  				switch(st[1]){
				  	case 0:
				  		projectileImage = initImage("/resources/ebullet.png");
				  		break;
				  	case 1:
				  		projectileImage = initImage("/resources/bbullet3.png");
				  		break;
				  	case 2:
				  		projectileImage = initImage("/resources/bbullet2.png");
				  		break;
				  	case 3:
				  		projectileImage = initImage("/resources/bbullet1.png");
				  		break;
			  	}
  				// Enemy shots within 35 px of the plane's centre while shieldTimer is above 0
  				// explode and are removed before they can hit.
  				if(shieldTimer>0&&distance(st[2]+projectileImage.getWidth()/2, st[3]+projectileImage.getHeight(), planeX+planeWidth/2, planeY+planeHeight/2)<=35){//absorbed by the shield
  					shots[shotLane].removeElementAt(shoot--);
  					explosions.addElement(new int[]{st[2]+projectileImage.getWidth()/2,st[3]+projectileImage.getHeight(),0});
  					
  					handled = 2;
  				}
  			}
  			if(handled==0){
  				st[2] += st[4];
  				st[3] += st[5];
  				g.setClip(0,0,ext.getWidth(),ext.getHeight());
  				g.drawImage(projectileImage, st[2], st[3], 0);
  			}
  			if(handled<2&&st[3]<-50
  					||st[3]>ext.getHeight()+50
  					||st[2]<-50
  					||st[2]>ext.getWidth()+50){//off screen
  				shots[shotLane].removeElementAt(shoot--);
  			}else{
  				// Player shots are tested against targets of their own lane, taken from slot 6:
  				// pickups, then balloons in lane 0, the bridge in lane 1, bombs in lane 2, then
  				// the enemy plane and shack. The first test that sets handled to 2 stops the rest.
  				if(handled<2&&!bossMode&&st[0]==0){//player shot hitting targets
	  				if (hitPickup(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight(),shotLane)){
	  					shots[shotLane].removeElementAt(shoot--);
	  					handled = 2;
	  				}
	  				
	  				if(handled<2&&st[6]==0&&hitBalloon(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight())){
	  					shots[shotLane].removeElementAt(shoot--);
	  					handled = 2;
	  				}
	  					  				
	  				if(handled<2&&st[6]==1&&st[3]>bridgeY&&st[3]<bridgeY+bridgeImage.getHeight()){//bridge, breaks after enough hits
		  					// Damage is weapon id plus one: a main gun bullet adds 1 and a missile
		  					// adds 3, so one missile or three bullets break the bridge.
		  					bridgeHits+=st[1]+1;
		  					if(bridgeHits>=3){
			  					bridgeY=1000;
				    			explosions.addElement(new int[]{ext.getWidth()/6,st[3],0});
				    			explosions.addElement(new int[]{(ext.getWidth()/6)*2,st[3]-10,0});
				    			explosions.addElement(new int[]{(ext.getWidth()/6)*3,st[3],0});
				    			explosions.addElement(new int[]{(ext.getWidth()/6)*4,st[3]-10,0});
				    			explosions.addElement(new int[]{(ext.getWidth()/6)*5,st[3],0});
				    			addScore();
				    			shots[shotLane].removeElementAt(shoot--);
		  						bridgeHits=0;
		  					}else{
		    					explosions.addElement(new int[]{st[2],st[3],0});
		    					shots[shotLane].removeElementAt(shoot--);
		  					}
		  					g.setClip(0,0,ext.getWidth(),ext.getHeight());
		  					g.setColor(0xFFFFFF);
		  					g.fillRect(0, bridgeY, ext.getWidth(), bridgeImage.getHeight());
		  					handled = 2;
	  				}

	  				if(handled<2&&st[6]==2&&hitBomb(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight())){//bombs
	  					shots[shotLane].removeElementAt(shoot--);
	  						// A missile that hits a bomb destroys every remaining bomb, scoring
	  						// each one.
	  						if(st[1]==2){//a missile takes out all bombs
					  			for(int i=0;i<15;i++)
					  			{
					  				if(bombHit[i]==0){
					  					int po = bombPhase+(i*7);
					  					if(po>=cosTable.length)po = (bombPhase+(i*7))%cosTable.length;
					  					int x_ = arcX(po);
					  					int y_ = bombY-(i*10);
							            bombHit[i] = 1;
						    			explosions.addElement(new int[]{x_,y_,0});
						    			addScore();
					  				}
					  			}
	  						}
	  					handled = 2;
	  				}
	  				if(handled<2&&st[6]==0&&intersects(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight(),enemyPlaneX,enemyPlaneY,enemyPlaneImage.getWidth(),enemyPlaneImage.getHeight())){//enemy plane
	  					int h = balloonBaseY-500;
	  					h = (h<-100)?h:-100;
	  					enemyPlaneY = getRandom(h-500,h-800);

	  					explosions.addElement(new int[]{st[2],st[3],0});
	  					addScore();
	  					shots[shotLane].removeElementAt(shoot--);
	  					if(st[3]<ext.getHeight()-75&&getRandom(0, 5)==1)//not over the HUD, and only sometimes drop a pickup
	  						pickups[0].addElement(new int[]{st[2],st[3],0,0,getRandom(0, 1)});
	  					handled = 2;
	  				}
	  				if(handled<2&&st[6]==2&&intersects(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight(),shackX,shackY,shackImage.getWidth(),shackImage.getHeight())){//shack
	  					shackY = getRandom(-500,-800);
	  					explosions.addElement(new int[]{st[2],st[3],0});
	  					addScore();
	  					if(st[3]<ext.getHeight()-75&&getRandom(0, 5)==1)//not over the HUD, and only sometimes drop a pickup
	  						pickups[2].addElement(new int[]{st[2],st[3],2,0,getRandom(0, 1)});
	  					shots[shotLane].removeElementAt(shoot--);
	  				}
  				}else if(handled<2&&st[0]==1&&lane==st[6]&&intersects(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight(),planeX,planeY,planeWidth,planeHeight)){//player hit
  					explosions.addElement(new int[]{st[2],st[3],0});
  					shots[shotLane].removeElementAt(shoot--);
  					die();
  				}else if(handled<2&&bossMode&&ext.gameState.equals(ext.GAME)&&st[0]==0&&intersects(st[2],st[3],projectileImage.getWidth(),projectileImage.getHeight(),airshipX,airshipY,airshipImage.getWidth(),airshipImage.getHeight())){//boss hit
  					explosions.addElement(new int[]{st[2],st[3]-30,0});
  					shots[shotLane].removeElementAt(shoot--);
  					// The boss needs 10*world*(selection+1) hits; world 2 with plane 1 needs 40.
  					// Defeat starts level 1 of the next world with 3 lives and score
  					// 100*world*selection, or leaves for the mission screen from world 4.
  					if(++bossHits>=10*world*(selection+1)){//boss defeated, go to the next world
  			    		level=1;
  			    		world++;
  			    		lives=3;
  			    		score=100*world*selection;
  			    		bossHits = 0;

  			    		if(world>=4)
  			    			ext.changeState("Mission");
  			    		else
  			    			ext.changeState(ext.GAME);
  			    	}
  				}
  			}
  		}
  	}
  	/**
  	 * Six 39x41 frames in a 3x2 grid: frame f is at column f%3, row f/3. The frame advances on
  	 * even eventTimer values and the explosion is removed after frame 5.
  	 */
  	public final void drawExplosions(Graphics g){
  	  	for(int i=0;i<explosions.size();i++)
  	  	{
  	  		int st[] = ((int[])explosions.elementAt(i));
  	  		drawFrame(g,explosionImage,st[0],st[1],39,41,(st[2]%3)*39,(st[2]/3)*41,0);//6 frame explosion
  	  		if(eventTimer%2==0){
  			  	  	if(++st[2]>5){
  			  	  		explosions.removeElementAt(i--);
  			    }}
  	  	}
  	}
  	
  	/**
  	 * Plane 1 cycles its three frames on even eventTimer values; the others show frame 0 level, 1
  	 * moving left and 2 moving right.
  	 */
  	public final void drawPlane(Graphics g){

		if(selection==1){
			if(eventTimer%2==0)
				animFrame = (animFrame<2)?animFrame+1:0;//only three images.
			frameOffset  = animFrame*planeWidth;
		}else{
			if(moveLeft)animFrame = 1;
			else if(moveRight) animFrame = 2;
			else animFrame = 0;
			frameOffset  = animFrame*planeWidth;
		}
		drawFrame(g,planeImage,planeX,planeY,planeWidth,planeHeight,frameOffset,0,0);
  	}
	/**
	 * The mission text key is "fail" plus selection+1 or selection+4, depending on whether
	 * getRandom returns 1 or 2; plane 0 gives fail1 or fail4. In ghost mode the challenge result
	 * is reported and no life is lost; otherwise a life is lost and the level restarts, or the run
	 * ends like levelComplete.
	 */
	public final void die(){
		setSession("missionText", getText("fail"+(selection+getRandom(1,2)*3-2)));
    	if(ghostView.equals("true")){
			APIClient.getInstance().challengeFinished(Record.getInstance().getSessionID(), (getSession("challengeID")+""), "Empty.....", score+"");
			setIntSession("challengeScore", score);
			ext.changeState("ChallengeComplete");
			return;
    	}

    	lives--;    		
        getRandom(1, 2);
        System.out.println("die");
        if(lives<=0){
                //game over
        	String highScore = Record.getInstance().loadScore(); //get high score
			System.out.println("Game over med score = "+score+" og highscore = "+highScore);
			if(score>Integer.parseInt(highScore)){
				System.out.println("saving score = "+score);
				Record.getInstance().saveScore(score+"");
				setSession("ghostData", moveLog.toString());
				ext.changeState(ext.SENDSCORE);
			}else{
				System.out.println("Goto menu");
				ext.changeState("Mission");
			}
        }else{
        	ext.changeState(ext.GAME);
        }
	}
    
	/**
	 * Advances with wrap from 3 to 0 and keeps going until a weapon with ammo is reached.
	 */
	public final void nextWeapon(){
		weaponIndex = (weaponIndex<3)?weaponIndex+1:0;
		while(weaponAmmo[weaponIndex]<=0){//skip weapons without ammo
			weaponIndex = (weaponIndex<3)?weaponIndex+1:0;
		}
	}
	/**
	 * Each lane has its own sprite sheet, three frames wide, bottom-aligned 5 px above the screen
	 * edge. planeX moves by half the width change so the centre stays put: from width 40 to 50 it
	 * moves 5 px left.
	 */
	public final void updatePlaneSize(){
		planeImage = initImage("/resources/plane"+selection+"_"+lane+".png");//current plane sprite sheet
	     
		int oldWidth = planeWidth;

		planeWidth = planeImage.getWidth()/3;
		planeHeight = planeImage.getHeight();
		planeY = ext.getHeight()-planeHeight-5;
		
		int oldwdiff = (planeWidth-oldWidth)/2;
		planeX -= oldwdiff;//keep the plane centred
	}

}
