/*
 * Loads every shared vehicle, bike, scenery and light-patch resource into static fields, then
 * keeps a Vector of GameObjects that updateObjects advances each frame and render draws. Each
 * update moves objects along z and drops any whose z is more than 1 past the camera depth. It also
 * scores bonus objects once and runs a two-state lane-change cycle for traffic. In that cycle,
 * slot 502 waits and picks a free neighbouring lane, and slot 501 blinks the lights and slides the
 * object sideways until it arrives. The lights are shown by writing the on or off byte patch into
 * the object's texture image. The road and tunnel models are built only on devices not marked
 * slow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;

import com.taltavik.game.GameImage;
import com.taltavik.game.PlatformService;

public final class SpriteList
{

    Vector objects;
    /**
     * Static, so each construction replaces the models that every GameObject reads through these
     * fields.
     */
    public static ModelBase carModel;
    public static ModelBase sedanModel;
    public static ModelBase suv1Model;
    public static ModelBase suv2Model;
    public static ModelBase suv3Model;
    public static ModelBase suv4Model;
    public static ModelBase truckModel;
    public static ModelBase bikeModel;
    public static RoadModel roadModel;
    public static ModelBase treeModel;
    public static ModelBase shadowModel;
    public static ModelBase tunnelModel;
    public static TunnelModel tunnelSidesModel;
    /**
     * RGB bytes written into a 3 by 4 pixel region of an object's texture image, at
     * getAnimationIndex and getAnimationOffset, to show lights on or off.
     */
    public static byte[] lightsOnImage;
    public static byte[] lightsOffImage;

    SpriteList()
    {
        objects = new Vector();

        String[] carTextures =
                {
                    "/textures/car1/blue", "/textures/car1/red", "/textures/car1/white", "/textures/car1/yellow"
                };
        carModel = new CarModel(carTextures);

        String[] car2Textures =
                {
                    "/textures/car3/red", "/textures/car3/yellow"
                };
        sedanModel = new CarModel2(car2Textures);

        String[] suv1Textures =
                {
                    "/textures/suv1/blue"
                };
        suv1Model = new Suv1Model(suv1Textures);

        String[] suv2Textures =
                {
                    "/textures/suv2/silver"
                };
        suv2Model = new Suv2Model(suv2Textures);

        String[] suv3Textures =
                {
                    "/textures/suv3/gold"
                };
        suv3Model = new Suv3Model(suv3Textures);

        String[] suv4Textures =
                {
                    "/textures/suv4/green"
                };
        suv4Model = new Suv4Model(suv4Textures);

        String[] truckTextures =
                {
                    "/textures/truck/white"
                };
        truckModel = new TruckModel(truckTextures);
        // Only the truck's size values are scaled by 2.3. size[2] feeds the z-overlap test
        // in updateObjects.
        truckModel.size = TransformUtils.scaleVector(2.3f, truckModel.size);

        String[] bikeTextures =
                {
                    "/textures/bike2_texture.png"    //Player
                };
        bikeModel = new BikeModel(bikeTextures);

        // On a slow device the road and tunnel fields are not assigned here and keep whatever they
        // held before.
        if (!RaceScreen.game.slowDevice)
        {
            String roadTextures[] = {
                "/textures/road_texture.png", "/textures/road_texture2.png"
            };
            roadModel = new RoadModel(roadTextures);

            String[] tunnelTextures = {"/textures/tunnel.png"};
            tunnelModel = new TunnelGateModel(tunnelTextures);
            // The tunnel gate's size is stretched 10 times in x, 3 times in y and 2 times in z;
            // size[2] feeds the lane overlap test.
            tunnelModel.size[0] *= 10;

            tunnelModel.size[1] *= 3;
            tunnelModel.size[2] *= 2;

            String[] tunnelSidesTextures = {"/textures/tunnel_sides.png"};
            tunnelSidesModel = new TunnelModel(tunnelSidesTextures);
        }

        String[] treeTextures = {"/textures/tree.png"};
        treeModel = new TreeModel(treeTextures);

        String[] shadowTextures = {"/textures/shadow.png"};
        shadowModel = new BikeShadowModel(shadowTextures);

        lightsOnImage = GameImage.getRGBBytes(new GameImage("/textures/lights.png"));
        lightsOffImage = GameImage.getRGBBytes(new GameImage("/textures/lights_off.png"));
    }

    public final void addObject(GameObject gameObject)
    {
        objects.addElement(gameObject);
    }

    /**
     * Each object with a delay other than -1 gets the lights-off patch before the list is emptied,
     * so its texture is not left showing lit lights.
     */
    public final void clear() {
        for(int i = 0; i < objects.size(); i++)
        {
            GameObject gameObject = (GameObject)objects.elementAt(i);
            if(gameObject.delay!=-1)
            {
                gameObject.mesh.getAppearance(0).getTexture(0).getImage().set(gameObject.getAnimationIndex(),gameObject.getAnimationOffset(), 3, 4, SpriteList.lightsOffImage);
            }
        }
        objects.removeAllElements();
    }

    public final void updateObjects()
    {
        for(int i = 0; i < objects.size(); i++)
        {
            GameObject gameObject = (GameObject)objects.elementAt(i);
            boolean flag = false;
            // An object whose z is more than 1 past the camera depth is removed at the end of this
            // pass; an object in slot 501 is first reset to lights off.
            if(TransformUtils.getTranslationZ(gameObject.transform) - 1 > BikeScene.scene.getCameraDepth())
            {
                flag = true;
                if(gameObject.slot==501)
                {
                  gameObject.mesh.getAppearance(0).getTexture(0).getImage().set(gameObject.getAnimationIndex(),gameObject.getAnimationOffset(), 3, 4, SpriteList.lightsOffImage);
                }
            }
            else
            {
                // Scoring happens only in the band just past the camera depth, with z in (depth,
                // depth + 1]; setting paused makes each bonus object score only once.
                if(gameObject.paused == false && TransformUtils.getTranslationZ(gameObject.transform) > BikeScene.scene.getCameraDepth())
                {
                    if(gameObject.delay != -1)  //random box
                    {
                        if(RaceScreen.game.supportsMixing && RaceScreen.game.maxPlayers>=4)
                            SoundManager.startEntry(SoundIndex.SCORE);
                        // Points are -prevSpeed * 20, cut toward zero to a multiple of 5: a
                        // prevSpeed of -1.37 gives 27, then 25.
                        int points = (int)(-BikeScene.prevSpeed*20);
                        points = points - (points % 5);
                        // The popup's x follows the lane, 10 + width * 60, so lane 2 gives 130; on
                        // a 320-high screen the two heights are 256 and 214.
                        RaceScreen.race.popups.addElement(new FloatingText((new StringBuffer()).append(points).toString(),10+gameObject.width*60, GameCanvas.screenHeight-GameCanvas.screenHeight/5, GameCanvas.screenHeight-(GameCanvas.screenHeight<<1)/6,2));
                        BikeScene.score += points;
                        gameObject.paused = true;
                    }
                }

                // Objects of type 212 move by cameraZ; every other object moves by its own scale.
                if(gameObject.typeId == 212)
                {
                    TransformUtils.translateBy(gameObject.transform,0.0F,0.0F,-BikeScene.cameraZ);
                }

                else
                    TransformUtils.translateBy(gameObject.transform,0.0F,0.0F,-gameObject.scale);

                // A waiting object tries a lane change only when hasDelay is set and more than
                // delayStep ms have passed since endTime.
                if(gameObject.slot == 502)
                {
                    if(gameObject.hasDelay && (System.currentTimeMillis() - gameObject.endTime) > gameObject.delayStep)
                    {
                        // A target lane from 1 to 3 is drawn only half the time, and only while z
                        // + delayOffset is past the camera depth; otherwise the else branch below
                        // shortens the wait.
                        if(50 > PlatformService.randomInt(100) && (TransformUtils.getTranslationZ(gameObject.transform) + gameObject.delayOffset) > BikeScene.scene.getCameraDepth())
                        {
                            int width = 1 + PlatformService.randomInt(3);
                            // Drawing the current lane skips to the next object; continue also
                            // bypasses the removal check, whose flag is false on this path.
                            if(gameObject.width==width)
                                continue;
                            // A jump of two lanes, from 1 to 3 or from 3 to 1, is cut to lane 2,
                            // so each move covers one lane.
                            if(Math.abs(gameObject.width - width)> 1)
                            {
                                width = 2;
                            }
                          SpriteList sprites = BikeScene.objectManager;
                          boolean flag3 = false;

            // The target lane is taken if any object in it, or moving into it, has a z extent
            // overlapping this object's.
            for(int j = 0; j < sprites.objects.size(); j++)
            {
                GameObject otherObject = (GameObject)sprites.objects.elementAt(j);  //loop on all objects
                if(otherObject.width!=width && otherObject.currentWidth!=width)
                    continue;
                // Each extent is z plus or minus half of size[2]: an object at z 10 with a depth
                // of 4 spans 8 to 12. Extents that only touch still count as overlapping.
                float otherStart = TransformUtils.getTranslationZ(otherObject.transform) - otherObject.modelData.size[2] / 2;
                float otherEnd = TransformUtils.getTranslationZ(otherObject.transform) + otherObject.modelData.size[2] / 2;
                float start = TransformUtils.getTranslationZ(gameObject.transform) - gameObject.modelData.size[2] / 2;
                float end = TransformUtils.getTranslationZ(gameObject.transform) + gameObject.modelData.size[2] / 2;

                if(end<otherStart || start>otherEnd)
                  continue;
                  
                         flag3 = true;               // target lane already taken at this depth
                         break;
                        }
                        if(!flag3)
                        {
                            // Slot 501 starts the move. lastUpdate starts the 1000 ms wait before
                            // sliding, speed restarts as the distance moved, and currentWidth
                            // holds the target lane.
                            gameObject.slot = 501;  //move opponent
                            gameObject.lastUpdate = System.currentTimeMillis();
                            gameObject.speed = 0;
                            gameObject.currentWidth = width;
                            // The next hasDelay is set with a chance of about delay/2 percent: a
                            // delay of 60 wins when randomInt(100) is below 30.
                            if(gameObject.delay/2 > PlatformService.randomInt(100))
                            {
                                gameObject.hasDelay = true;
                            }
                            else
                            {
                                gameObject.hasDelay = false;
                            }
                        }
                    }
                    else        //shorten the delay step, down to 50 ms
                    {
                      // The wait restarts from now and its step drops by 50 ms, never going below
                      // 50.
                      gameObject.endTime = System.currentTimeMillis();
                      gameObject.delayStep -= 50;
                      if(gameObject.delayStep < 50)
                        gameObject.delayStep = 50;
                    }
                      
                }
                }
                else if(gameObject.slot == 501)
                {
                  // Every 200 ms the state flips between 0 and 1 and writes the lights-on or
                  // lights-off patch, so the lights blink.
                  if((System.currentTimeMillis() - gameObject.startTime)>200)
                  {
                    gameObject.state++;
                    if(gameObject.state > 1)
                      gameObject.state=0;
                    gameObject.startTime = System.currentTimeMillis();

                    if(gameObject.state==1)
                      {
                      gameObject.mesh.getAppearance(0).getTexture(0).getImage().set(gameObject.getAnimationIndex(),gameObject.getAnimationOffset(), 3, 4, SpriteList.lightsOnImage);
                      }
                    else
                      {
                      gameObject.mesh.getAppearance(0).getTexture(0).getImage().set(gameObject.getAnimationIndex(),gameObject.getAnimationOffset(), 3, 4, SpriteList.lightsOffImage);
                      }
                  }

                  // The slide starts 1000 ms after lastUpdate. dead marks that the object has
                  // already been rotated by 5 about y, signed by the direction of travel, so the
                  // turn is applied once.
                  if(gameObject.dead ||(System.currentTimeMillis() - gameObject.lastUpdate > 1000))
                  {

                    if(gameObject.dead==false)
                    {
                      if(gameObject.currentWidth > gameObject.width)
                      {
                        TransformUtils.rotateKeepingTranslation(gameObject.transform,0.0f,-5,0.0f);
                      }
                      else
                      {
                        TransformUtils.rotateKeepingTranslation(gameObject.transform,0.0f,5,0.0f);
                      }
                      gameObject.dead=true;
                    }
                    // move the opponent
                    float speed = (gameObject.currentWidth-gameObject.width) * 0.06f ;
                    TransformUtils.translateBy(gameObject.transform,speed,0.0f,0.0f);
                    gameObject.speed += speed;
                    if(Math.abs(gameObject.speed)> 1.55f)
                    {
                      // On arrival the rotation is undone, the lights go off, the lane is
                      // committed to width, and the object returns to slot 502 with a 50 ms wait
                      // step.
                      gameObject.dead = false;
                      if(gameObject.currentWidth > gameObject.width)
                      {
                        TransformUtils.rotateKeepingTranslation(gameObject.transform,0.0f,5,0.0f);
                      }
                      else
                      {
                        TransformUtils.rotateKeepingTranslation(gameObject.transform,0.0f,-5,0.0f);
                      }
                  gameObject.mesh.getAppearance(0).getTexture(0).getImage().set(gameObject.getAnimationIndex(),gameObject.getAnimationOffset(), 3, 4, SpriteList.lightsOffImage);
                      gameObject.width = gameObject.currentWidth;
                      gameObject.slot = 502;
                      gameObject.endTime = System.currentTimeMillis();
                      gameObject.delayStep = 50;
                    }
                  }

                }
            }
            // i-- keeps the element that shifts into slot i from being skipped.
            if(flag)
            {
                objects.removeElement(gameObject);
                i--;
            }
        }
    }

    public final void render(Graphics3D g3d)
    {
        for(int i = 0; i < objects.size(); i++)
        {
            GameObject gameObject = (GameObject)objects.elementAt(i);
            // Objects are drawn in list order, each mesh with its own transform.
            g3d.render(gameObject.mesh, gameObject.transform);
        }
    }
}
