/*
 * Runs one race as a state machine held in state, where update advances the logic and paint draws
 * the frame for the same state codes. Loading (403) builds the rider, shadow, track, ramp and
 * sound cache into BikeScene's static fields, then moves to the countdown (404), which moves to
 * racing (401) once the countdown drops below zero. While racing, update moves the camera and
 * rider by BikeScene.cameraZ, tests the rider against visible objects and steers from a ring
 * buffer of recorded tilt input that the key and pointer handlers feed. Pause (402) and game over
 * (406) share menuIndex across key handling, drawSelector and selectMenuItem, and showPauseMenu
 * saves the state that hidePauseMenu restores.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.GameObjectMap;
import com.taltavik.game.PlatformService;
import com.taltavik.game.SoundPlayer;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;

/**
 * game and race are static, so each new instance replaces the references that earlier ones used.
 */
public final class RaceScreen extends Screen
{
	public static GameCanvas game;
	Graphics3D graphics3D = null;

	// 401 racing, 402 pause menu, 403 loading, 404 countdown, 405 scene only, 406 game over
	public int state;
	/**
	 * Passed to bindTarget in clearBackground; the constructor sets antialiasing, dithering and
	 * true colour, or zero on slow devices.
	 */
	public int renderHints;

	/**
	 * Set by showPauseMenu before it enters 402, restored by hidePauseMenu and checked by resume.
	 */
	private int previousState;

	/**
	 * Built and used only when slowDevice is false, and used as the clear background only while
	 * BikeScene.landing is true.
	 */
	private Background singleBackground = null;
	/**
	 * Three road frames that clearBackground cycles on slow devices; roadFrame stays in 0..2 and
	 * lastFrameTime holds the millisecond time of the last switch.
	 */
	private Background roadBackgrounds[];
	private int roadFrame;
	private long lastFrameTime = 0;

	Camera camera = null;
	Transform cameraTransform = new Transform();
	private Light light;

	/**
	 * False sends state 403 through the full build; startLoading sets it true, so a restart takes
	 * the race.setup() path with its two-second minimum.
	 */
	private boolean loadRequested;

	static BikeScene race;

	private GameImage pauseIcon;

	/**
	 * One-based selection: 1..3 in the pause menu and 1..5 on the game over screen.
	 */
	private int menuIndex = 1;

	/**
	 * Builds the camera, backgrounds, light and BikeScene, then starts in the loading state so
	 * that the first updates perform the load.
	 */
	RaceScreen( GameCanvas mainGame )
	{
		game = mainGame;

		camera = new Camera();
		// set up camera transform
		float navi[] = { 0, 4.5f, 0 };
		cameraTransform.postTranslate( navi[0], navi[1], navi[2] );
		TransformUtils.rotateKeepingTranslation( cameraTransform, -45, 0, 0 );

		// 67-degree vertical field of view with an aspect ratio taken from the screen size;
		// geometry nearer than 0.1 or farther than 22 units is clipped.
		camera.setPerspective( 67.0f, ( float )GameCanvas.screenWidth
				/ GameCanvas.screenHeight, 0.1f, 22.0f );

		// initialize background
		if( game.slowDevice )
		{
			String filePath = "/textures/road_low/";
			// The threshold is 3 * 1024 * 1024 + 512 * 1024 = 3670016 bytes of current heap; below
			// it the frames come from the low-resolution folder.
			if( Runtime.getRuntime().totalMemory() >= 3 * 1024 * 1024 + 512 * 1024 )
				filePath = "/textures/road/";

			// Files 1.png, 2.png and 3.png under the chosen folder fill indices 0, 1 and 2 in that
			// order.
			roadBackgrounds = new Background[3];

			roadBackgrounds[0] = new Background();
			GameImage img = new GameImage( filePath + "1.png" );
			Image2D imgKeyColor = new Image2D( Image2D.RGB, img.image );
			roadBackgrounds[0].setImage( imgKeyColor );

			roadBackgrounds[1] = new Background();
			img = new GameImage( filePath + "2.png" );
			imgKeyColor = new Image2D( Image2D.RGB, img.image );
			roadBackgrounds[1].setImage( imgKeyColor );

			roadBackgrounds[2] = new Background();
			img = new GameImage( filePath + "3.png" );
			imgKeyColor = new Image2D( Image2D.RGB, img.image );
			roadBackgrounds[2].setImage( imgKeyColor );
		}
		else
		{
			singleBackground = new Background();
			GameImage img = new GameImage( "/textures/bg.png" );
			Image2D imgKeyColor = new Image2D( Image2D.RGB, img.image );
			singleBackground.setImage( imgKeyColor );
		}

		// initialize 3d graphics engine
		graphics3D = Graphics3D.getInstance();

		light = new Light();

		light.setMode( Light.AMBIENT );
		light.setColor( 0xFFFFFF );
		// Ambient white light at intensity 10, registered on the Graphics3D singleton with a null
		// transform for immediate-mode render calls.
		light.setIntensity( 10.0f );

		graphics3D.addLight( light, null );

		// initialize game state
		race = new BikeScene( game, this );

		loadRequested = false;
		pauseIcon = new GameImage( "/pause.png" );

		roadFrame = 0;
		renderHints = Graphics3D.ANTIALIAS | Graphics3D.DITHER
				| Graphics3D.TRUE_COLOR;

		if( game.slowDevice )
			renderHints = 0;

		// set up initial state
		state = 403;
	}

	/**
	 * Advances one step for the current state; only 401, 403 and 404 have logic here, so the
	 * pause, scene-only and game over states stand still.
	 */
	public final void update()
	{
		if( state == 401 )
		{
			if( race != null )
			{
				BikeScene gameState = race;

				// With a negative cameraZ the map advances by a positive distance, 1.7 times the
				// speed with an accelerometer and 1.3 times without; for example, cameraZ -0.1
				// gives 0.17 or 0.13.
				if( GameCanvas.accelerometerAvailable == true )
					BikeScene.mapLoader.advance( -BikeScene.cameraZ * 0.85f * 2.0f );
				else
					BikeScene.mapLoader.advance( -BikeScene.cameraZ * 0.65f * 2.0f );
				// The camera here and the rider below move by the same cameraZ, which keeps the
				// rider at a fixed place in view.
				TransformUtils.translateBy( BikeScene.scene.cameraTransform, 0, 0, BikeScene.cameraZ );
				gameState.update();

				TransformUtils.translateBy( BikeScene.riderObject.transform, 0, 0, BikeScene.cameraZ );
				BikeScene.objectManager.updateObjects();

				BikeScene.mapLoader.triggerEvents();

				// Subtracting a negative cameraZ adds the distance covered this frame to the
				// score.
				BikeScene.score -= BikeScene.cameraZ;

				// objects
				for( int i = 0; i < BikeScene.objectManager.objects.size(); i++ )
				{
					GameObject so = ( GameObject )BikeScene.objectManager.objects.elementAt( i );
					if( so.visible == true )
					{
						// Box test on X and Z only, with height ignored: each box is centred on
						// its transform's translation with width size[0] and depth size[2], and
						// touching edges count as a hit because the comparisons use <= and >=.
						float objLeft = TransformUtils.getTranslationX( so.transform )
								- so.modelData.size[0] / 2;
						float objBack = TransformUtils.getTranslationZ( so.transform )
								- so.modelData.size[2] / 2;

						float riderLeft = TransformUtils
								.getTranslationX( BikeScene.riderObject.transform )
								- BikeScene.riderObject.modelData.size[0] / 2;
						float riderBack = TransformUtils
								.getTranslationZ( BikeScene.riderObject.transform )
								- BikeScene.riderObject.modelData.size[2] / 2;

						if( riderLeft <= objLeft + so.modelData.size[0]
								&& riderLeft + BikeScene.riderObject.modelData.size[0] >= objLeft
								&& riderBack <= objBack + so.modelData.size[2]
								&& riderBack + BikeScene.riderObject.modelData.size[2] >= objBack )
						{
							// this type only crashes the rider away from the road centre
							if( so.typeId == 220 )
							{
								// For type 220, an overlap is skipped while the rider's X stays
								// within -0.9..0.9 inclusive.
								if( !( TransformUtils
										.getTranslationX( BikeScene.riderObject.transform ) > 0.9f )
										&& !( TransformUtils
												.getTranslationX( BikeScene.riderObject.transform ) < -0.9f ) )
									continue;
								else
									race.crash();
							}

							race.crash();
						}
					}
				}

				// Going beyond ±2.1 on X crashes the rider whether or not any object overlaps.
				if( TransformUtils.getTranslationX( BikeScene.riderObject.transform ) > 2.1f
						|| TransformUtils.getTranslationX( BikeScene.riderObject.transform ) < -2.1f )
					gameState.crash();

				float steer;

				// cameraZ eases toward prevSpeed by fixed steps, 0.005 per frame downward and
				// 0.015 per frame upward, so with negative speeds gaining speed takes three times
				// as many frames as losing the same amount.
				if( BikeScene.cameraZ > BikeScene.prevSpeed )
					BikeScene.cameraZ -= 0.005f;
				else if( BikeScene.cameraZ < BikeScene.prevSpeed )
					BikeScene.cameraZ += 0.015f;

				// While ramping, for up to 30 frames the camera pitches by 1 and drops 0.1 per
				// frame, and jumpHeight counts those frames. Once ramping ends, each frame undoes
				// one step, but only while the obstacle's Z minus 10 is beyond getCameraDepth().
				// landing is cleared only when neither branch applies, meaning ramping at the 30
				// limit or jumpHeight at or below 0.
				if( BikeScene.ramping == true
								&& BikeScene.jumpHeight < 30 )
				{
					TransformUtils.rotateKeepingTranslation( BikeScene.scene.cameraTransform,
							1.0f, 0.0f, 0.0f );
					TransformUtils.translateBy( BikeScene.scene.cameraTransform, 0.0f, -0.1f,
							0.0f );
					BikeScene.jumpHeight += 1.0f;
				}
				else
				{
					if( BikeScene.ramping == false && BikeScene.jumpHeight > 0 )
					{
						float ObsZCurrent = TransformUtils.getTranslationZ( BikeScene.obstacleObject.transform );

						if( ObsZCurrent - 10.0f > BikeScene.scene.getCameraDepth() )
						{
							BikeScene.trackObject.meshIndex = 0;
							TransformUtils.rotateKeepingTranslation(
									BikeScene.scene.cameraTransform, -1.0f, 0.0f, 0.0f );
							TransformUtils.translateBy( BikeScene.scene.cameraTransform, 0.0f,
									0.1f, 0.0f );
							BikeScene.jumpHeight -= 1.0f;
						}
					}
					else BikeScene.landing = false;
				}

				// The current tilt goes into this frame's ring slot as tiltInput / tiltRange * 20;
				// for example, tiltInput 3.0 with a tiltRange of 6 would store 10.
				gameState.segmentLengths[gameState.segmentIndex] = ( float )( GameCanvas.tiltInput
						/ GameCanvas.tiltRange * 20.0 );

				final float speedScale = 0.02f;
				// Steering is -0.02 times the stored tilt times twice the speed magnitude, clamped
				// to ±0.15; tilt 10 at cameraZ -0.1 gives -0.02 × 10 × 0.2 = -0.04.
				steer = -speedScale
						* gameState.segmentLengths[gameState.segmentIndex]
						* ( -BikeScene.cameraZ * 2 );

				if( steer > 0.15f )
					steer = 0.15f;
				else if( steer < -0.15f )
					steer = -0.15f;

				// lean the rider as per the steering
				if( gameState.tiltAmount > -90 && gameState.tiltAmount < 90 )
				{
					// The undelayed steer only drives the lean, scaled by 200 (so -0.04 gives -8).
					// A magnitude below 0.01 leans upright, and no lean is applied once tiltAmount
					// reaches ±90.
					if( Math.abs( steer ) < 0.01f )
						gameState.applyLean( 0.0f );
					else
						gameState.applyLean( steer * 200f );
				}

				// The skid sound starts only with mixing support and a tiltAmount beyond ±30.
				if( gameState.game.supportsMixing == true
								&& ( gameState.tiltAmount > 30.0f || gameState.tiltAmount < -30.0f ) )
					SoundManager.startEntry( SoundIndex.SKID );

				// steer the rider with the input recorded segmentCount - 1 frames ago
				int delayIndex = gameState.segmentIndex
						- ( gameState.segmentCount - 1 );
				// Wraps a negative index; with segmentCount 8 and segmentIndex 2 it gives 2 - 7 =
				// -5, then 3, the slot written seven frames before this one.
				if( delayIndex < 0 )
					delayIndex += gameState.segmentCount;

				float delayedSteer;

				delayedSteer = -speedScale
						* gameState.segmentLengths[delayIndex]
						* ( -BikeScene.cameraZ * 2 );

				if( delayedSteer > 0.15f )
					delayedSteer = 0.15f;
				else if( delayedSteer < -0.15f )
					delayedSteer = -0.15f;

				// Sideways movement is twice the clamped delayed steer, so at most 0.3 units per
				// frame.
				TransformUtils.translateBy( BikeScene.riderObject.transform, delayedSteer * 2, 0,
						0 );

				// Advances the ring slot and wraps it to 0 at segmentCount, so the slot written
				// next frame is the oldest one.
				gameState.segmentIndex++;
				if( gameState.segmentIndex >= gameState.segmentCount ) gameState.segmentIndex = 0;
			}
		}
		else if( state == 403 )
		{
			// The first-time load spans two updates: the first only sets game.loading, and the
			// build runs on the following update.
			if( game.loading == false )
				game.loading = true;
			else if( loadRequested == false )
			{
				System.out.println( "loading.." );
				// The inner catch logs failures while building the scene and carries on to the
				// sound setup. The outer catch covers the sound setup and the buffer reset, so a
				// failure in either still ends in the countdown state below.
				try
				{
					BikeScene gameState = race;
					try
					{
						gameState.reset();

						BikeScene.mapLoader = new MapLoader();
						BikeScene.mapLoader.loadTrack( "map.dat" );
						BikeScene.objectManager = new SpriteList();

						BikeScene.riderObject = new GameObject(
								SpriteList.bikeModel, 0, 0.0f, 200, -1, -1 );
						BikeScene.riderObject.modelData.appearances[0].getPolygonMode()
								.setPerspectiveCorrectionEnable( true );

						// The rider is placed 3 units along -Z, turned 180 degrees about Y and
						// scaled to 0.6. Its size vector is scaled to match, so the racing overlap
						// test uses the reduced extent.
						BikeScene.riderObject.transform.postTranslate( 0.0f, 0.15f, -3.0f );
						BikeScene.riderObject.transform.postRotate( 180.0f, 0.0f, 1.0f, 0.0f );
						BikeScene.riderObject.transform.postScale( 0.6f, 0.6f, 0.6f );
						BikeScene.riderObject.modelData.size = TransformUtils.scaleVector( 0.6f,
								BikeScene.riderObject.modelData.size );

						// The shadow is drawn at 60% alpha; paint moves it under the rider on each
						// countdown frame.
						BikeScene.shadow = new GameObject( SpriteList.shadowModel, 0, 0.0f,
								214, -1, -1 );
						BikeScene.shadow.mesh.setAlphaFactor( 0.6f );
						BikeScene.shadow.transform.postRotate( 180.0f, 0.0f, 1.0f, 0.0f );
						BikeScene.shadow.transform.postRotate( 90.0f, 0.0f, 0.0f, 1.0f );
						BikeScene.shadow.transform.postScale( 0.45f, 0.55f, 0.55f );

						// The road and ramp meshes are built only on devices that are not slow,
						// where clearBackground does not cycle the road frames.
						if( !gameState.game.slowDevice )
						{
							BikeScene.trackObject = new GameObject( SpriteList.roadModel, 0, 0.0f,
									215, -1, -1 );
							BikeScene.trackObject.modelData.appearances[0].getPolygonMode()
									.setPerspectiveCorrectionEnable( true );
							BikeScene.trackObject.modelData.appearances[1].getPolygonMode()
									.setPerspectiveCorrectionEnable( true );

							BikeScene.trackObject.transform.postTranslate( 0.0f, 0.0f, -11.5f );
							BikeScene.trackObject.transform.postScale( 18.0f, 6.0f, 10.6f );

							VertexArray texCoords = BikeScene.trackObject.modelData.vertexBuffer
									.getTexCoords( 0, null );
							short data[] = SpriteList.roadModel.getTexCoords();
							// Rewrites every second texture coordinate, the second component of
							// each pair starting at index 1, as wheelPhase * 128 + 0.4 × original.
							// setTexCoords then scales by 1/255, so with wheelPhase 0 a value of
							// 255 becomes 102, about 0.4.
							for( int j = 1; j < ( data.length ); j += 2 )
								data[j] = ( short )( BikeScene.wheelPhase * 128 + data[j] * 0.4f );
							texCoords.set( 0, data.length / 2, data );
							BikeScene.trackObject.modelData.vertexBuffer.setTexCoords( 0, texCoords,
									1.0f / 255.0f, null );
							// ramp
							BikeScene.obstacleObject = new GameObject( SpriteList.tunnelSidesModel, 0,
									0.0f, 219, -1, -1 );
							BikeScene.obstacleObject.modelData.appearances[0].getPolygonMode()
									.setPerspectiveCorrectionEnable( true );

							BikeScene.obstacleObject.transform.postTranslate( 0.45f, 0.3f, 25 );
							BikeScene.obstacleObject.transform.postScale( 2.65f, 2.0f, 16.0f );

							VertexArray texCoords2 = BikeScene.obstacleObject.modelData.vertexBuffer
									.getTexCoords( 0, null );
							data = SpriteList.tunnelSidesModel.getTexCoords();
							for( int j = 1; j < ( data.length ); j += 2 )
								data[j] = ( short )( BikeScene.wheelPhase * 128 + data[j] * 0.4f );
							texCoords2.set( 0, data.length / 2, data );
							BikeScene.obstacleObject.modelData.vertexBuffer.setTexCoords( 0, texCoords2,
									1.0f / 255.0f, null );
						}
						// create initial scene objects
						BikeScene.spawnObject( 1, 212 );

						// objectManager was just recreated, and the two spawned objects are read
						// back at indices 0 and 1 and shifted to Z 4.15 and -8.
						GameObject obj = ( GameObject )BikeScene.objectManager.objects
								.elementAt( 0 );
						obj.transform.postTranslate( 0, 0, 4.15f );

						BikeScene.spawnObject( 5, 212 );
						obj = ( GameObject )BikeScene.objectManager.objects.elementAt( 1 );
						obj.transform.postTranslate( 0, 0, -8f );
					}
					catch( Exception e )
					{
						String s = ( "error:GameStart:" + e );
						System.out.println( s );
					}

					// The sound cache is rebuilt only when the volume is on. Which clips are added
					// depends on game.maxPlayers, and crash is added for exactly four players only
					// when mixing is not supported.
					if( GameCanvas.volume != 0 ) // if sound is on
					{
						SoundManager.cache = new GameObjectMap();
						if( game.maxPlayers == 1 )
						{
							// no extra sounds are loaded here with a single player
						}
						else if( game.maxPlayers == 2 )
						{
							SoundManager.addEntry( SoundIndex.SPEEDUP, "/audio/speedup", -1 );
						}
						else if( game.maxPlayers == 3 )
						{
							SoundManager.addEntry( SoundIndex.SPEEDUP, "/audio/speedup", -1 );
							SoundManager.addEntry( SoundIndex.SKID, "/audio/skid", 1 );
						}
						else if( game.maxPlayers == 4 )
						{
							SoundManager.addEntry( SoundIndex.SPEEDUP, "/audio/speedup", -1 );
							SoundManager.addEntry( SoundIndex.SKID, "/audio/skid", 1 );
							if( !game.supportsMixing )
								SoundManager.addEntry( SoundIndex.CRASH, "/audio/crash", 1 );
						}
						else
						{
							SoundManager.addEntry( SoundIndex.RUN, "/audio/run", -1 );
							SoundManager.addEntry( SoundIndex.SKID, "/audio/skid", 1 );
							SoundManager.addEntry( SoundIndex.SPEEDUP, "/audio/speedup", -1 );
							SoundManager.addEntry( SoundIndex.CRASH, "/audio/crash", 1 );
						}
					}

					// Clears the tilt ring buffer so that the first frames of a race steer
					// straight.
					for( int i = 0; i < gameState.segmentCount; i++ )
						gameState.segmentLengths[i] = 0.0f;
				}
				catch( Exception e )
				{
					String s = "Error:MyCanvas:gameStart:" + e;
					System.out.println( s );
				}

				// Runs even when the build failed, handing over to the countdown with the idle
				// sound.
				game.loading = false;
				game.helpImage = null;
				state = 404;
				SoundManager.addEntry( SoundIndex.IDLE, "/audio/idle", 1 );
				SoundManager.startEntry( SoundIndex.IDLE );
			}
			else
			{
				// Restart path: race.setup() runs, then the thread sleeps for whatever remains of
				// 2000 ms, so a 600 ms setup sleeps 1400 ms.
				long startTime = System.currentTimeMillis();
				race.setup();
				if( System.currentTimeMillis() - startTime < 2000 )
					PlatformService.sleep( 2000 - ( int )( System.currentTimeMillis() - startTime ) );
				game.loading = false;
				game.helpImage = null;
				state = 404;
				SoundManager.addEntry( SoundIndex.IDLE, "/audio/idle", 1 );
				SoundManager.startEntry( SoundIndex.IDLE );
			}

		}
		else if( state == 404 )
		{
			// Each update decrements the countdown and sleeps 800 ms; once it drops
			// below zero, racing starts and it is reset to 3 for the next countdown.
			BikeScene.countdown--;
			PlatformService.sleep( 800 );
			if( BikeScene.countdown < 0 )
			{
				BikeScene.countdown = 3;
				state = 401;
				SoundManager.removeEntry( SoundIndex.IDLE );
				// With five players or more, the run sound is already added during loading, so it is
				// only added here with fewer.
				if( game.maxPlayers < 5 )
					SoundManager.addEntry( SoundIndex.RUN, "/audio/run", -1 );
				SoundManager.startEntry( SoundIndex.RUN );
				// The score clip is added only when mixing is supported and there are at least
				// four players.
				if( game.supportsMixing && game.maxPlayers >= 4 )
					SoundManager.addEntry( SoundIndex.SCORE, "/audio/score", 1 );
			}
		}
	}

	/**
	 * Each branch first binds the target through clearBackground and calls releaseTarget before
	 * any 2D drawing on g; the loading state draws nothing here.
	 */
	public final void paint( Graphics g )
	{
		if( state == 401 )
		{
			// render background image
			clearBackground( g );

			// render 3d graphics
			race.renderScene( graphics3D );
			graphics3D.releaseTarget();

			// render popup scores
			for( int i = 0; i < race.popups.size(); i++ )
			{
				// Each popup rises by its speed per painted frame until y reaches endY and is then
				// removed; i is decremented so that the element shifted into slot i is not
				// skipped.
				FloatingText ft = ( FloatingText )race.popups.elementAt( i );
				if( ft.y > ft.endY )
				{
					BitmapFont
							.drawText( ft.text, g, ft.x - BitmapFont.measureWidth( ft.text ) / 2,
									ft.y );
					ft.y -= ft.speed;
				}
				else
				{
					race.popups.removeElementAt( i );
					i--;
				}

			}

			// render user interface
			BitmapFont.drawText( String.valueOf( ( int )BikeScene.score ), g, 5, 5 );

			// The pause icon sits at screenWidth minus twice its width, so 200 for a 240-wide
			// screen and a 20-wide icon; it is one icon height from the top on touch devices and
			// at the bottom otherwise.
			if( GameMIDlet.instance.isTouchSupported() )
				GameImage.draw( g, pauseIcon, GameCanvas.screenWidth
						- ( pauseIcon.image.getWidth() << 1 ), pauseIcon.image.getHeight() );
			else
				GameImage.draw( g, pauseIcon, GameCanvas.screenWidth
						- ( pauseIcon.image.getWidth() << 1 ), GameCanvas.screenHeight
						- pauseIcon.image.getHeight() );

			return;
		}
		else if( state == 404 )
		{
			// render background image
			clearBackground( g );
			// render 3d graphics
			BikeScene gameState;
			gameState = race;
			Graphics3D g3d = graphics3D;

			// The countdown draws the rider and its shadow explicitly on top of renderScene, then
			// the objects.
			g3d.setCamera( BikeScene.scene.camera, BikeScene.scene.cameraTransform );
			gameState.renderScene( g3d );
			// render rider
			BikeScene.scene.graphics3D.render( BikeScene.riderObject.modelData.vertexBuffer,
					BikeScene.riderObject.modelData.indexBuffer,
					BikeScene.riderObject.modelData.appearances[BikeScene.riderObject.meshIndex],
					BikeScene.riderObject.transform );

			// place the shadow under the rider
			Transform shadowTransform = BikeScene.shadow.transform;
			float rideX = TransformUtils.getTranslationX( BikeScene.riderObject.transform );
			// Only element 7 of the row-major 4x4 matrix, the Y translation, is used; the shadow
			// is offset from the rider by 0.28 on X and 0.1 on Z.
			float rideY[] = new float[16];
			BikeScene.riderObject.transform.get( rideY );
			float rideZ = TransformUtils.getTranslationZ( BikeScene.riderObject.transform );
			TransformUtils.setTranslation( shadowTransform, rideX + 0.28f, rideY[7], rideZ + 0.1f );

			BikeScene.scene.graphics3D.render( BikeScene.shadow.mesh,
					BikeScene.shadow.transform );

			BikeScene.objectManager.render( g3d );
			// Map events fire during the countdown as well, although update advances the map only
			// in state 401.
			BikeScene.mapLoader.triggerEvents();

			graphics3D.releaseTarget();

			// display countdown until start of game
			if( BikeScene.countdown == 0 )
			{
				// Go! shows at 0; lower values never show, because update resets countdown to 3 as
				// soon as it drops below zero.
				BitmapFont.drawText( "Go!", g, GameCanvas.screenWidth / 2
								- TextRenderer.getTextWidth( "Go!" ) / 2,
										GameCanvas.screenHeight / 3 );
			}
			else
			{
				BitmapFont.drawText( String.valueOf( BikeScene.countdown ), g,
						GameCanvas.screenWidth / 2
								- TextRenderer.getTextWidth( String.valueOf( BikeScene.countdown ) )
								/ 2, GameCanvas.screenHeight / 3 );

			}
		}
		else if( state == 405 )
		{
			// render background image
			clearBackground( g );
			// render 3d graphics
			race.render( graphics3D );
			graphics3D.releaseTarget();

		}
		else if( state == 406 ) // Render GameOver related things
		{
			// render background image
			clearBackground( g );
			// render 3d graphics
			race.render( graphics3D );
			graphics3D.releaseTarget();

			// The name and the score are centred horizontally at 15% and 30% of the screen height,
			// which is y 48 and 96 on a 320-high screen.
			int textPadding = ( int )( 0.15f * GameCanvas.screenHeight );
			GameImage gameOver = new GameImage( "/gameover.png" );
			GameImage.draw( g, gameOver, 0, 0 );
			TextRenderer.drawText( GameCanvas.topName, g, GameCanvas.screenWidth / 2
							- TextRenderer.getTextWidth( GameCanvas.topName ) / 2, textPadding );

			textPadding = ( int )( 0.3f * GameCanvas.screenHeight );
			String scoreLabel = String.valueOf( ( int )BikeScene.score );
			TextRenderer.drawText( scoreLabel, g,
					GameCanvas.screenWidth / 2 - TextRenderer.getTextWidth( scoreLabel ) / 2,
					textPadding );

			// The selector is drawn only without touch support; touch devices use the fixed
			// regions in pointerPressed.
			if( !GameMIDlet.instance.isTouchSupported() ) drawSelector( g );
		}
		else if( state == 402 )
		{
			// render background image
			clearBackground( g );
			// render 3d graphics
			race.renderScene( graphics3D );
			graphics3D.releaseTarget();

			// The pause menu image is centred on the screen.
			GameImage pauseMenu = new GameImage( "/pauseMenu.png" );
			int centerX = GameCanvas.screenWidth / 2;
			int centerY = GameCanvas.screenHeight / 2;
			GameImage.draw( g, pauseMenu, centerX - pauseMenu.image.getWidth() / 2, centerY
							- pauseMenu.image.getHeight() / 2 );

			if( !GameMIDlet.instance.isTouchSupported() ) drawSelector( g );
		}
	}

	/**
	 * Key codes are handled per state. While racing they set tiltInput to ±3, raise the speed
	 * target or pause; in the menus they move menuIndex or select.
	 */
	public final void keyPressed( int keyCode )
	{
		if( state == 401 )
		{
			if( keyCode == 116 )
			{
				GameCanvas.tiltInput = 3.0;
			}
			else if( keyCode == 117 )
			{
				GameCanvas.tiltInput = -3.0;
			}
			else if( keyCode == 112 || keyCode == 114 )
			{
				// prevSpeed is the value that update eases cameraZ toward; releasing the key sets
				// it back to speed.
				BikeScene.prevSpeed = BikeScene.targetSpeed;
				SoundManager.stopEntry( SoundIndex.RUN );
				SoundManager.stopEntry( SoundIndex.SKID );
				SoundManager.startEntry( SoundIndex.SPEEDUP );

			}
			else if( keyCode == 101 || keyCode == 102 )
			{
				showPauseMenu();
			}
		}
		else if( state == 402 )
		{
			if( keyCode == 116 )
			{
				// The pause menu wraps within 1..3, and the game over menu below wraps within
				// 1..5.
				menuIndex--;
				if( menuIndex <= 0 )
				{
					menuIndex = 3;
				}
			}
			else if( keyCode == 117 )
			{
				menuIndex++;
				if( menuIndex > 3 ) menuIndex = 1;
			}
			else if( keyCode == 101 || keyCode == 102 )
			{
				selectMenuItem();
			}
		}
		else if( state == 406 ) // Handle key press for game over screen
		{
			if( keyCode == 114 || keyCode == 116 )
			{
				menuIndex--;
				if( menuIndex <= 0 ) menuIndex = 5;
			}
			else if( keyCode == 115 || keyCode == 117 )
			{
				menuIndex++;
				if( menuIndex > 5 ) menuIndex = 1;
			}
			else if( keyCode == 101 || keyCode == 102 )
			{
				selectMenuItem();
			}
		}
	}

	/**
	 * Any key release zeroes tiltInput and stops steering; speed and sounds revert only for codes
	 * 112 and 114 while racing.
	 */
	public final void keyReleased( int keyCode )
	{
		GameCanvas.tiltInput = 0.0;

		if( keyCode == 112 || keyCode == 114 )
		{
			if( state == 401 )
			{
				BikeScene.prevSpeed = BikeScene.speed;
				SoundManager.stopEntry( SoundIndex.SPEEDUP );
				SoundManager.stopEntry( SoundIndex.SKID );
				SoundManager.startEntry( SoundIndex.RUN );
			}
		}
	}

	/**
	 * y is scaled by 400/320 before hit testing, so 160 becomes 200 and the regions below are in
	 * that scaled space; x is used as given.
	 */
	public final void pointerPressed( int x, int y )
	{
		y = y * 400 / 320;

		if( state == 401 )
		{
			// The top-right region pauses; any other touch while racing raises the speed target,
			// as key 112 does.
			if( x >= 180 && y <= 60 )
			{
				game.playClickSound();
				showPauseMenu();
			}
			else
			{
				BikeScene.prevSpeed = BikeScene.targetSpeed;
				SoundManager.stopEntry( SoundIndex.RUN );
				SoundManager.stopEntry( SoundIndex.SKID );
				SoundManager.startEntry( SoundIndex.SPEEDUP );
			}
		}
		else if( state == 402 )
		{
			// Three columns between scaled y 150 and 250; the boundary values x 80 and 160 go to
			// the earlier branch.
			if( x <= 80 && y >= 150 && y <= 250 ) // resume
			{
				game.playClickSound();
				hidePauseMenu();
			}
			else if( x >= 80 && x <= 160 && y >= 150 && y <= 250 ) // restart
			{
				game.playClickSound();
				startLoading();
			}
			else if( x >= 160 && y >= 150 && y <= 250 ) // exit
			{
				game.playClickSound();
				game.exitGame();
			}
		}
		else if( state == 406 ) // Handle touch in game over screen
		{

			// Regions are tested in order, so a point on a shared edge, such as x 120 with y 300,
			// goes to the earlier one (restart).
			if( x >= 10 && x <= 120 && y >= 270 && y <= 380 ) // restart
			{
				game.playClickSound();
				startLoading();
			}
			else if( x >= 120 && x <= 230 && y >= 270 && y <= 380 ) // exit
			{
				game.playClickSound();
				game.exitGame();
			}
			else if( x >= 50 && x <= 190 && y >= 155 && y <= 200 ) // menu
			{
				game.playClickSound();
				game.returnToMainMenu();
			}
			else if( x >= 40 && x <= 200 && y >= 50 && y <= 95 )
			{
				game.playClickSound();
				GameMIDlet.instance.getUserInput();
			}
			else if( x >= 50 && x <= 190 && y >= 205 && y <= 255 )
			{
				game.playClickSound();
				GameCanvas.postScore( ( int )BikeScene.score );
			}
		}
	}

	/**
	 * Mirrors keyReleased for codes 112 and 114 by restoring the speed target and the run sound.
	 */
	public final void pointerReleased()
	{
		if( state == 401 )
		{
			BikeScene.prevSpeed = BikeScene.speed;
			SoundManager.stopEntry( SoundIndex.SPEEDUP );
			SoundManager.stopEntry( SoundIndex.SKID );
			SoundManager.startEntry( SoundIndex.RUN );
		}
	}

	/**
	 * Loading is never interrupted; any other state enters the pause menu, which showPauseMenu
	 * ignores when it is already shown.
	 */
	public final void pause()
	{
		if( state != 403 )
		{
			showPauseMenu();
		}
	}

	/**
	 * Hides the pause menu only when the saved state was not racing, so a paused race stays on the
	 * menu until the player resumes it.
	 */
	public final void resume()
	{
		if( previousState != 401 )
		{
			hidePauseMenu();
		}
	}

	public final void onBackKey()
	{
		if( state == 401 )
		{
			showPauseMenu();
		}
		else if( state == 402 )
		{
			hidePauseMenu();
		}
	}

	/**
	 * Drops the models, scene objects, 3D resources and sound players held in fields; update and
	 * paint in states that read these fields must not run afterwards.
	 */
	public final void dispose()
	{
		BikeScene.objectManager.clear();
		SpriteList.tunnelSidesModel = null;
		SpriteList.carModel = null;
		SpriteList.shadowModel = null;
		SpriteList.roadModel = null;
		SpriteList.tunnelModel = null;
		SpriteList.sedanModel = null;
		SpriteList.suv1Model = null;
		SpriteList.suv2Model = null;
		SpriteList.truckModel = null;
		SpriteList.treeModel = null;
		SpriteList.suv3Model = null;
		SpriteList.suv4Model = null;
		SpriteList.lightsOnImage = null;
		SpriteList.lightsOffImage = null;
		SpriteList.bikeModel = null;

		pauseIcon = null;
		BikeScene.riderObject = null;
		BikeScene.trackObject = null;
		BikeScene.obstacleObject = null;
		BikeScene.shadow = null;
		light = null;
		camera = null;
		cameraTransform = null;

		graphics3D = null;
		if( GameCanvas.volume != 0 && SoundManager.cache != null )
		{
			GameObjectMap map = SoundManager.cache;
			// The values are copied into an array, then each SoundPlayer is unloaded before the
			// table is cleared and the cache dropped.
			Enumeration elements = map.table.elements();
			Object values[] = new Object[map.table.size()];
			int i = 0;
			while( elements.hasMoreElements() )
				values[i++] = elements.nextElement();
			for( int j = 0; j < values.length; j++ )
				( ( SoundPlayer )values[j] ).unload();

			SoundManager.cache.table.clear();
			SoundManager.cache = null;
		}
	}

	/**
	 * Returns element 11 of the row-major matrix, the Z translation of this screen's camera
	 * transform.
	 */
	public final float getCameraDepth()
	{
		float matrix[] = new float[16];
		cameraTransform.get( matrix );
		return matrix[11];
	}

	private void clearBackground( Graphics g )
	{
		// bind target and clear background
		graphics3D.bindTarget( g, true, renderHints );

		// On fast devices the image background is used only while landing is true; otherwise
		// clear(null) clears to the default background.
		if( game.slowDevice )
		{
			graphics3D.clear( roadBackgrounds[roadFrame] );

			// cycle the road frames faster at higher speed
			if( BikeScene.cameraZ != 0
					&& ( state == 401 || state == 405 || state == 406 )
					&& ( System.currentTimeMillis() - lastFrameTime ) > ( 35.0f / -BikeScene.cameraZ ) )
			{
				// The frame switches once more than 35 / -cameraZ ms have passed: 350 ms at
				// cameraZ -0.1 and 100 ms at -0.35. The zero check keeps the frames still when the
				// bike is stopped.
				lastFrameTime = System.currentTimeMillis();
				roadFrame++;
				if( roadFrame >= 3 ) roadFrame = 0;
			}
		}
		else if( BikeScene.landing == true )
			graphics3D.clear( singleBackground );
		else graphics3D.clear( null );
	}

	/**
	 * The guard keeps previousState from being overwritten with 402, which would leave
	 * hidePauseMenu returning to the pause menu itself.
	 */
	private void showPauseMenu()
	{
		if( state != 402 )
		{
			previousState = state;
			state = 402;
			SoundManager.stopEntry( SoundIndex.SPEEDUP );
			SoundManager.stopEntry( SoundIndex.RUN );
			menuIndex = 1;
		}
	}

	/**
	 * Restarts the run sound only when returning to racing; other states resume without it.
	 */
	private void hidePauseMenu()
	{
		state = previousState;
		if( state == 401 ) SoundManager.startEntry( SoundIndex.RUN );
	}

	/**
	 * Sets loadRequested so that the next load takes the race.setup() path instead of rebuilding;
	 * stopping the sounds first keeps them silent during loading.
	 */
	private void startLoading()
	{
		SoundManager.stopEntry( SoundIndex.SPEEDUP );
		SoundManager.stopEntry( SoundIndex.RUN );
		state = 403;
		loadRequested = true;
	}

	/**
	 * Pause menu positions are columns at 0, one third and two thirds of the screen width, 7
	 * pixels above centre. Game over positions are fixed coordinates that follow the item order in
	 * selectMenuItem.
	 */
	private void drawSelector( Graphics g )
	{
		if( state == 402 )
		{
			switch( menuIndex )
			{
				case 1:

					GameImage.draw( g, new GameImage( "/selector" ), 0, GameCanvas.screenHeight / 2
									- 7 );
					break;

				case 2:

					GameImage.draw( g, new GameImage( "/selector" ),
							GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 2 - 7 );
					break;

				case 3:

					GameImage.draw( g, new GameImage( "/selector" ), 2 * GameCanvas.screenWidth / 3,
							GameCanvas.screenHeight / 2 - 7 );
					break;
			}
		}
		else if( state == 406 )
		{
			switch( menuIndex )
			{
				case 1:
					GameImage.draw( g, new GameImage( "/selector" ), 60, 48 );
					break;

				case 2:

					GameImage.draw( g, new GameImage( "/selector" ), 40, 136 );
					break;

				case 3:

					GameImage.draw( g, new GameImage( "/selector" ), 40, 176 );
					break;

				case 4:

					GameImage.draw( g, new GameImage( "/selector" ), 10, 250 );
					break;

				case 5:

					GameImage.draw( g, new GameImage( "/selector" ), 110, 250 );
					break;
			}
		}
	}

	/**
	 * Pause items are 1 resume, 2 restart and 3 exit; game over items are 1 user input, 2 main
	 * menu, 3 post score, 4 restart and 5 exit. Each item plays the click sound first.
	 */
	private void selectMenuItem()
	{
		if( state == 402 )
		{
			switch( menuIndex )
			{
				case 1:
					game.playClickSound();
					hidePauseMenu();
					break;

				case 2:
					game.playClickSound();
					startLoading();
					break;

				case 3:
					game.playClickSound();
					game.exitGame();
					break;
			}
		}
		else if( state == 406 )
		{
			switch( menuIndex )
			{
				case 1:
					game.playClickSound();
					GameMIDlet.instance.getUserInput();
					break;
				case 2:
					game.playClickSound();
					game.returnToMainMenu();
					break;

				case 3:
					game.playClickSound();
					GameCanvas.postScore( ( int )BikeScene.score );
					break;

				case 4:
					game.playClickSound();
					startLoading();
					break;

				case 5:
					game.playClickSound();
					game.exitGame();
					break;
			}
		}
	}
}
