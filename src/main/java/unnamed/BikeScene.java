/*
 * Runs one bike race: setup places the camera, rider, track and side pieces and seeds the first
 * objects, then each render call moves the camera by cameraZ, runs update, draws everything and
 * checks whether the run has ended. Most state sits in static fields that the static spawnObject
 * also uses. The constructor must have stored the scene, and riderObject, obstacleObject,
 * trackObject, shadow and objectManager must be assigned before setup or spawnObject runs. update
 * advances wheelPhase, scrolls the road and tunnel textures with it and spawns roadside objects at
 * two points of each phase cycle. applyLean and crash rotate the rider only after resetTransform
 * has undone the previous lean.
 */
package unnamed;

import com.taltavik.game.GameMIDlet;
import com.taltavik.game.SaveStore;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;

public class BikeScene {
    GameCanvas game;
    static GameObject shadow;
    /**
     * Speeds are negative in this class: reset starts speed at -0.5 with a target of -1.0, and
     * type 221 pushes speed further down by 0.01.
     */
    static float speed;
    static float targetSpeed;
    static float prevSpeed;
    /**
     * Z step per frame added to the camera, track and obstacle. render raises a negative value by
     * 0.005 each frame and sets it to 0 once it is no longer negative.
     */
    public static float cameraZ;
    private float fadeTimer;
    private boolean flipped;
    public static GameObject riderObject;
    public static GameObject trackObject;
    public static GameObject obstacleObject;
    public static SpriteList objectManager;
    private float suspensionOffset;
    public  float tiltAmount;
    public static boolean ramping;
    public static float jumpHeight;
    /**
     * Falls from 0.9 while cameraZ is negative and wraps back to 0.9 once it reaches 0.08. It also
     * offsets the V texture coordinates of the road and tunnel.
     */
    public static float wheelPhase;
    /**
     * Set once wheelPhase falls to 0.45 or less, so the lane 5 spawn happens only once per cycle.
     * The wrap clears it.
     */
    private boolean jumpedUp;
    public static boolean landing;
    public static RaceScreen scene;
    static MapLoader mapLoader;
    static float score;
    static int countdown;
    Vector popups;
    int segmentCount;
    float[] segmentLengths;
    int segmentIndex;
    /**
     * Passed as the last GameObject argument for types 201 to 211. reset sets it to 50, and each
     * type 221 raises it by 5 up to 70.
     */
    private static int barrierFrames;
    /**
     * Set by applyLean from the lean amount. At 1.0 there is no lean; it scales the shadow's x
     * offset and its shear.
     */
    private float scaleFactor;

    public BikeScene() {
    }

    /**
     * Maps lanes 1 to 3 to x positions. Any other lane, including 5, lands at 0, so a caller that
     * puts lane 5 elsewhere must place it itself.
     */
    private static float laneOffset(int lane) {
        switch(lane) {

            case 1:
                return -1.5F;
            case 2:
                return 0.0F;
            case 3:
                return 1.6F;

            default:
                return 0.0F;
        }
    }

    /**
     * Adds one object for a type code at a fixed distance in front of the camera depth: 28.5 units
     * for type 212 and 22 for the other types, with the extra type 218 object at 66. Codes 201 to
     * 211 pick a model and sub-mesh and differ only in offsets and scale. 217 and 218 are handled
     * only on devices that are not slow, and 221 adds no object and changes speed instead. Any
     * other code does nothing, as do 217 and 218 on a slow device.
     */
    public static void spawnObject(int lane, int type) {
        float xOffset;
        // Only lanes 1 and 5 get a side offset; any other lane leaves xOffset at 0. Slow devices
        // push the object 0.3 further out.
        if (type == 212) {
            xOffset = 0.0F;
            if (lane == 1) {
                if (RaceScreen.game.slowDevice) {
                    xOffset = -2.9F;
                } else {
                    xOffset = -2.6F;
                }
            } else if (lane == 5) {
                if (RaceScreen.game.slowDevice) {
                    xOffset = 2.9F;
                } else {
                    xOffset = 2.6F;
                }
            }

            GameObject sign = new GameObject(SpriteList.treeModel, 0, 0.0F, type, lane, -1);
            sign.visible = false;
            sign.transform.postTranslate(xOffset, 0.2F, scene.getCameraDepth() - 28.5F);
            // The 180 degree turn about Y makes lane 5's object face the opposite way from lane
            // 1's.
            if (lane == 5) {
                sign.transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
            }

            // The scale comes after the translate, so the model grows without its world position
            // moving.
            sign.transform.postScale(4.0F, 4.0F, 3.0F);
            objectManager.addObject(sign);
        } else {
            GameObject object;
            if (type == 201) {
                object = new GameObject(SpriteList.carModel, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 202) {
                object = new GameObject(SpriteList.carModel, 1, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 203) {
                object = new GameObject(SpriteList.carModel, 2, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 204) {
                object = new GameObject(SpriteList.carModel, 3, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 205) {
                object = new GameObject(SpriteList.sedanModel, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 206) {
                object = new GameObject(SpriteList.sedanModel, 1, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 207) {
                object = new GameObject(SpriteList.suv1Model, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                // The extra x scale also comes after the translate, so it widens this model
                // without shifting it.
                object.transform.postScale(1.1F, 1.0F, 1.0F);
                objectManager.addObject(object);
            } else if (type == 208) {
                object = new GameObject(SpriteList.suv2Model, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 209) {
                object = new GameObject(SpriteList.suv3Model, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.15F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 210) {
                object = new GameObject(SpriteList.suv4Model, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.0F, scene.getCameraDepth() - 22.0F);
                objectManager.addObject(object);
            } else if (type == 211) {
                object = new GameObject(SpriteList.truckModel, 0, 0.3F, type, lane, barrierFrames);
                object.transform.postTranslate(laneOffset(lane), 0.2F, scene.getCameraDepth() - 22.0F);
                object.transform.postScale(2.3F, 1.8F, 2.3F);
                objectManager.addObject(object);
            } else if (!RaceScreen.game.slowDevice && type == 217) {
                ramping = true;
                object = new GameObject(SpriteList.tunnelModel, 0, 0.0F, 220, lane, 1);
                object.visible = true;
                object.transform.postTranslate(0.35F, 1.0F, scene.getCameraDepth() - 22.0F);
                object.transform.postScale(7.5F, 8.0F, 5.0F);
                objectManager.addObject(object);
                Transform obstacleTransform = obstacleObject.transform;
                // Puts the obstacle 30 units beyond the rider along Z. For example, with the rider
                // at -3 as setup leaves it, the obstacle goes to -33.
                float z = TransformUtils.getTranslationZ(riderObject.transform) - 30.0F;
                Transform transform = obstacleTransform;
                float[] matrix = new float[16];
                transform.get(matrix);
                // Element 11 holds the Z translation of the row-major 4x4 matrix.
                matrix[11] = z;
                // Writing only the Z element leaves the obstacle's scale and its x and y position
                // as they were.
                transform.set(matrix);
            } else if (!RaceScreen.game.slowDevice && type == 218) {
                // Type 218 turns off ramping, but the obstacle stays drawn while jumpHeight is
                // above 0. landing is raised as well.
                ramping = false;
                object = new GameObject(SpriteList.tunnelModel, 0, 0.0F, 220, lane, 1);
                object.visible = true;
                object.transform.postTranslate(0.35F, 1.0F, scene.getCameraDepth() - 22.0F);
                object.transform.postScale(7.5F, 8.0F, 5.0F);
                objectManager.addObject(object);
                landing = true;
                GameObject landingSign = new GameObject(SpriteList.treeModel, 0, 0.0F, 212, lane, -1);
                landingSign.visible = false;
                // This object always takes lane 1's x position, whatever lane was passed in, sits
                // 66 units ahead and carries type 212.
                landingSign.transform.postTranslate(laneOffset(1), 0.2F, scene.getCameraDepth() - 66.0F);
                landingSign.transform.postScale(4.0F, 4.0F, 3.0F);
                objectManager.addObject(landingSign);
            } else if (type == 221) {
                // Once speed is below -0.7, further 221 codes are ignored. Starting from -0.5,
                // that allows roughly twenty calls.
                if (speed < -0.7F) {
                    return;
                }

                RaceScreen.race.popups.addElement(new FloatingText("Speed up!", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 4, GameCanvas.screenHeight / 4 - 60, 1));
                speed += -0.01F;
                // prevSpeed follows speed unless it already equals targetSpeed, in which case it
                // is left alone.
                if (prevSpeed != targetSpeed) {
                    prevSpeed = speed;
                }

                // From 50 in steps of 5, this stops at exactly 70.
                if (barrierFrames < 70) {
                    barrierFrames += 5;
                }
            }
        }

    }

    /**
     * Stores the scene in the static field that spawnObject and the other methods read, so a new
     * instance replaces the scene for all of them.
     */
    BikeScene(GameCanvas game, RaceScreen scene) {
        this.game = game;
        BikeScene.scene = scene;
    }

    /**
     * Restores the values for one run; setup calls it before loading the track. segmentLengths is
     * sized from segmentCount, so segmentCount must be set first.
     */
    final void reset() {
        score = 0.0F;
        speed = -0.5F;
        targetSpeed = -1.0F;
        prevSpeed = speed;
        cameraZ = 0.0F;
        this.fadeTimer = 0.1F;
        this.flipped = false;
        this.tiltAmount = 0.0F;
        this.suspensionOffset = 0.0F;
        ramping = false;
        jumpHeight = 0.0F;
        wheelPhase = 0.6F;
        this.jumpedUp = false;
        landing = false;
        countdown = 3;
        this.popups = new Vector();
        this.segmentCount = 3;
        this.segmentLengths = new float[this.segmentCount];
        this.segmentIndex = 0;
        barrierFrames = 50;
        this.scaleFactor = 1.0F;
    }

    /**
     * The camera is set before any drawing, so everything is rendered from its current position.
     * The track and obstacle are drawn only on devices that are not slow, the same condition under
     * which setup and update prepare them.
     */
    final void renderScene(Graphics3D graphics3D) {
        graphics3D.setCamera(scene.camera, scene.cameraTransform);
        if (!this.game.slowDevice) {
            scene.graphics3D.render(trackObject.modelData.vertexBuffer, trackObject.modelData.indexBuffer, trackObject.modelData.appearances[trackObject.meshIndex], trackObject.transform);
            // The obstacle is drawn while ramping, and stays drawn after type 218 clears ramping
            // as long as jumpHeight is positive.
            if (ramping || jumpHeight > 0.0F) {
                scene.graphics3D.render(obstacleObject.modelData.vertexBuffer, obstacleObject.modelData.indexBuffer, obstacleObject.modelData.appearances[obstacleObject.meshIndex], obstacleObject.transform);
            }
        }

        scene.graphics3D.render(riderObject.modelData.vertexBuffer, riderObject.modelData.indexBuffer, riderObject.modelData.appearances[riderObject.meshIndex], riderObject.transform);
        // Keeps the shadow next to the rider. The x offset grows with scaleFactor as set by
        // applyLean.
        TransformUtils.setTranslation(shadow.transform, TransformUtils.getTranslationX(riderObject.transform) + 0.28F * this.scaleFactor, 0.25F, TransformUtils.getTranslationZ(riderObject.transform) + 0.1F);
        scene.graphics3D.render(shadow.mesh, shadow.transform);
        objectManager.render(graphics3D);
    }

    /**
     * render calls this after moving the camera. It moves the track by cameraZ and handles the
     * ramp obstacle. It then advances wheelPhase, spawns roadside objects at its two trigger
     * points and rewrites the road texture coordinates from the new phase.
     */
    public final void update() {
        if (!this.game.slowDevice) {
            TransformUtils.translateBy(trackObject.transform, 0.0F, 0.0F, cameraZ);
            if (ramping) {
                float distance = scene.getCameraDepth() - TransformUtils.getTranslationZ(obstacleObject.transform);
                // Within 8 units of the camera depth the obstacle moves with the track. Between 8
                // and 20 the track switches to mesh 1, and farther away neither happens.
                if (distance < 8.0F) {
                    TransformUtils.translateBy(obstacleObject.transform, 0.0F, 0.0F, cameraZ);
                } else if (distance < 20.0F) {
                    trackObject.meshIndex = 1;
                }

                VertexArray texCoords = obstacleObject.modelData.vertexBuffer.getTexCoords(0, null);
                short[] coords = SpriteList.tunnelSidesModel.getTexCoords();

                // Scroll the V coordinates so the texture moves with the wheel phase.
                for(int i = 1; i < coords.length; i += 2) {
                    // For example, with wheelPhase 0.6 a stored value of 100 becomes 76.8 + 40 =
                    // 116.8. That is truncated to 116, which the 1/255 scale turns into about
                    // 0.455.
                    coords[i] = (short)(int)(wheelPhase * 128.0F + coords[i] * 0.4F);
                }

                texCoords.set(0, coords.length / 2, coords);
                // 0.003921569 is 1/255, so short values from 0 to 255 map to texture coordinates
                // from 0 to 1.
                obstacleObject.modelData.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
            }
        }

        // While cameraZ is negative, wheelPhase falls. With cameraZ at -0.5 it drops 0.025 per
        // call, so 18 calls take it from 0.9 to 0.45.
        wheelPhase += cameraZ * 0.05F;
        // The wrap spawns a lane 1 object and the 0.45 crossing spawns a lane 5 object, both
        // skipped while jumpHeight is 2 or more, so each cycle places one on each side.
        if (wheelPhase <= 0.08F) {
            wheelPhase = 0.9F;
            if (jumpHeight < 2.0F) {
                spawnObject(1, 212);
            }

            this.jumpedUp = false;
        } else if (!this.jumpedUp && wheelPhase <= 0.45) {
            this.jumpedUp = true;
            if (jumpHeight < 2.0F) {
                spawnObject(5, 212);
            }
        }

        if (!this.game.slowDevice) {
            VertexArray texCoords = trackObject.modelData.vertexBuffer.getTexCoords(0, null);
            short[] coords = SpriteList.roadModel.getTexCoords();

            for(int i = 1; i < coords.length; i += 2) {
                coords[i] = (short)(int)(wheelPhase * 128.0F + coords[i] * 0.4F);
            }

            texCoords.set(0, coords.length / 2, coords);
            trackObject.modelData.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
        }
    }

    /**
     * Undoes the current lean before tipping the rider 70 degrees about Z, so the crash pose does
     * not add onto the lean. The crash sound is loaded only under the same player-count and mixing
     * condition under which setup unloads it, and is then started. Finally the scene state is set
     * to 405.
     */
    public final void crash() {
        this.resetTransform();
        riderObject.transform.postRotate(70.0F, 0.0F, 0.0F, 1.0F);
        SoundManager.stopEntry(SoundIndex.RUN);
        SoundManager.stopEntry(SoundIndex.SPEEDUP);
        if (this.game.maxPlayers < 5) {
            SoundManager.removeEntry(SoundIndex.RUN);
        }

        if (this.game.maxPlayers <= 3 || this.game.maxPlayers == 4 && RaceScreen.game.supportsMixing) {
            SoundManager.addEntry(SoundIndex.CRASH, "/audio/crash", 1);
        }

        SoundManager.startEntry(SoundIndex.CRASH);
        scene.state = 405;
    }

    /**
     * Clears the rotations that applyLean applied, using the stored suspension and tilt values.
     */
    private void resetTransform() {
        // The undo turns Y first and then Z, the reverse of the Z-then-Y order in applyLean.
        TransformUtils.rotateKeepingTranslation(riderObject.transform, 0.0F, 0.0F, 0.0F);
        TransformUtils.rotateKeepingTranslation(riderObject.transform, 0.0F, -this.suspensionOffset, 0.0F);
        TransformUtils.rotateKeepingTranslation(riderObject.transform, 0.0F, 0.0F, -this.tiltAmount);
    }

    /**
     * Sets the rider's lean from scratch: resetTransform removes the previous angles first, so
     * repeated calls do not stack. The rider tilts by twice amount about Z and turns by minus half
     * of amount about Y, and both angles are stored for the next reset.
     */
    public final void applyLean(float amount) {

        this.resetTransform();
        TransformUtils.rotateKeepingTranslation(riderObject.transform, 0.0F, 0.0F, amount * 2.0F);
        TransformUtils.rotateKeepingTranslation(riderObject.transform, 0.0F, -amount / 2.0F, 0.0F);
        this.suspensionOffset = -amount / 2.0F;
        this.tiltAmount = amount * 2.0F;
        // For example, an amount of 15 gives a scale of 1.5, which pushes the shadow skew to 0.675.
        this.scaleFactor = (amount + 30.0F) / 30.0F;
        // At an amount of -30 the scale is 0, which removes both the shear and the shadow's x
        // offset.
        float skew = 0.45F * this.scaleFactor;
        Transform transform = shadow.transform;
        float[] matrix = new float[16];
        transform.get(matrix);
        // Element 1 is row 0, column 1 of the row-major matrix. Writing it shears the shadow in x
        // according to y.
        matrix[1] = skew;
        transform.set(matrix);
    }

    /**
     * Prepares a new run. The camera is raised 4.5 units and pitched down 45 degrees, the state is
     * reset and the map is loaded. The object list is cleared before anything is spawned, so the
     * two spawns below are the first two entries in objectManager.
     */
    public final void setup() {
        scene.cameraTransform.setIdentity();
        scene.cameraTransform.postTranslate(0.0F, 4.5F, 0.0F);
        TransformUtils.rotateKeepingTranslation(scene.cameraTransform, -45.0F, 0.0F, 0.0F);
        this.reset();
        mapLoader.loadTrack("map.dat");
        objectManager.clear();
        riderObject.transform.setIdentity();
        riderObject.transform.postTranslate(0.0F, 0.15F, -3.0F);
        riderObject.transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
        riderObject.transform.postScale(0.6F, 0.6F, 0.6F);
        if (!this.game.slowDevice) {
            trackObject.transform.setIdentity();
            trackObject.transform.postTranslate(0.0F, 0.0F, -11.5F);
            trackObject.transform.postScale(18.0F, 6.0F, 10.6F);
            trackObject.meshIndex = 0;
            obstacleObject.transform.setIdentity();
            obstacleObject.transform.postTranslate(0.45F, 0.3F, 25.0F);
            obstacleObject.transform.postScale(2.65F, 2.0F, 16.0F);
            // The first texture offsets use the wheelPhase of 0.6 that reset just set, so the road
            // and tunnel start at the phase from which update continues.
            VertexArray texCoords = trackObject.modelData.vertexBuffer.getTexCoords(0, null);
            short[] coords = SpriteList.roadModel.getTexCoords();

            int i;
            for(i = 1; i < coords.length; i += 2) {
                coords[i] = (short)(int)(wheelPhase * 128.0F + coords[i] * 0.4F);
            }

            texCoords.set(0, coords.length / 2, coords);
            trackObject.modelData.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
            texCoords = obstacleObject.modelData.vertexBuffer.getTexCoords(0, null);
            coords = SpriteList.tunnelSidesModel.getTexCoords();

            for(i = 1; i < coords.length; i += 2) {
                coords[i] = (short)(int)(wheelPhase * 128.0F + coords[i] * 0.4F);
            }

            texCoords.set(0, coords.length / 2, coords);
            obstacleObject.modelData.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
        }

        // Each follow-up translate acts after the object's scale, and for the lane 5 object after
        // its 180 degree turn. It therefore moves along the object's own axes and staggers the two
        // starting objects in depth.
        spawnObject(1, 212);
        ((GameObject)objectManager.objects.elementAt(0)).transform.postTranslate(0.0F, 0.0F, 4.15F);
        spawnObject(5, 212);
        ((GameObject)objectManager.objects.elementAt(1)).transform.postTranslate(0.0F, 0.0F, -8.0F);
        // Sound entries are unloaded by player count and mixing support. crash loads CRASH again
        // under the same condition before playing it, and removes RUN under the same maxPlayers
        // check as here.
        if (this.game.supportsMixing && this.game.maxPlayers >= 4) {
            SoundManager.removeEntry(SoundIndex.SCORE);
        }

        if (this.game.maxPlayers <= 3 || this.game.maxPlayers == 4 && RaceScreen.game.supportsMixing) {
            SoundManager.removeEntry(SoundIndex.CRASH);
        }

        if (this.game.maxPlayers < 5) {
            SoundManager.removeEntry(SoundIndex.RUN);
        }

    }

    /**
     * Runs one frame. It moves the camera by cameraZ, updates, draws and updates the object list,
     * then applies the start-up shake, relaxes cameraZ and checks the end condition.
     */
    final void render(Graphics3D graphics3D) {
        TransformUtils.translateBy(scene.cameraTransform, 0.0F, 0.0F, cameraZ);
        graphics3D.setCamera(scene.camera, scene.cameraTransform);
        this.update();
        this.renderScene(graphics3D);
        scene.graphics3D.render(riderObject.modelData.vertexBuffer, riderObject.modelData.indexBuffer, riderObject.modelData.appearances[riderObject.meshIndex], riderObject.transform);
        objectManager.updateObjects();
        objectManager.render(graphics3D);
        // fadeTimer starts at 0.1 after reset and drops 0.005 per frame. The shake and the rider's
        // shrinking forward push therefore last about 20 frames.
        if (this.fadeTimer > 0.0F) {
            this.fadeTimer -= 0.005F;
            TransformUtils.translateBy(riderObject.transform, 0.0F, 0.0F, -this.fadeTimer);
            // Shake the camera back and forth while the timer runs.
            if (this.flipped) {
                this.flipped = false;
                TransformUtils.rotateKeepingTranslation(scene.cameraTransform, 0.0F, 1.0F, 1.0F);
            } else {
                this.flipped = true;
                TransformUtils.rotateKeepingTranslation(scene.cameraTransform, 0.0F, -1.0F, -1.0F);
            }
        }

        // For example, a cameraZ of -0.02 reaches 0 after four frames and is then held at 0.
        if (cameraZ < 0.0F) {
            cameraZ += 0.005F;
        } else {
            cameraZ = 0.0F;
        }

        // The end check runs only once, because state 406 guards it. speed is negative, so speed /
        // 2 is too: with speed at -0.5, any cameraZ at or above -0.25 meets the threshold.
        if (scene.state != 406 && cameraZ >= speed / 2.0F) {
            scene.state = 406;
            // The score is truncated to an int before it is compared and saved, so a fractional
            // part never raises the record.
            if ((int)score > GameCanvas.topScore) {
                GameCanvas.topScore = (int)score;
                SaveStore.saveRecords("topScore", String.valueOf(GameCanvas.topScore));
            }

            // Asks for a name only while the stored top name is still Player.
            if (GameCanvas.topName.equals("Player")) {
                GameMIDlet.instance.getUserInput();
            }
        }

    }
}
