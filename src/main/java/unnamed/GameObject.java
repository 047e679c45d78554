/*
 * Holds one placed instance of a shared model: its own Mesh built from the model's buffers and one
 * chosen appearance, a Transform, and gameplay timing and width fields. The constructor randomly
 * decides whether the object gets a delay and derives its step and offset. getAnimationIndex and
 * getAnimationOffset return per-model constants picked by identity comparison with the models held
 * in SpriteList. The index also depends on whether currentWidth exceeds width.
 */
package unnamed;

import com.taltavik.game.PlatformService;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class GameObject {
   public ModelBase modelData;   // Model data
   public Transform transform;    // Transformation matrix
   /**
    * Stored as a byte, so a value above 127 wraps negative here, although the constructor uses the
    * int parameter for the appearance lookup.
    */
   public byte meshIndex;
   public float scale;
   public Mesh mesh;
   public boolean visible;
   public int typeId;
   public int slot;
   public int state;
   public long startTime;
   public long endTime;
   public long lastUpdate;
   public int width;
   public int currentWidth;
   public int delay;
   public float speed;
   boolean hasDelay;
   int delayStep;
   int delayOffset;
   boolean paused;
   boolean dead;

   GameObject(ModelBase modelData, int meshIndex, float scale, int typeId, int width, int delay) {
      this.modelData = modelData;
      this.transform = new Transform();
      this.meshIndex = (byte)meshIndex;
      this.scale = scale;
      this.visible = true;
      this.typeId = typeId;
      this.paused = false;
      this.dead = false;
      // meshIndex must be a valid index into the model's appearances; the vertex and index buffers
      // are shared with every other object using the same model.
      this.mesh = new Mesh(this.modelData.vertexBuffer, this.modelData.indexBuffer, this.modelData.appearances[meshIndex]);
      this.mesh.setPickingEnable(false);
      this.slot = 502;
      this.state = 0;
      this.width = width;
      this.delay = delay;
      // The delay is applied only with a chance depending on its value
      if (this.delay != -1 && this.delay > PlatformService.randomInt(100)) {
         this.hasDelay = true;
         // Integer division, so for example a delay of 30 gives a step of 833.
         this.delayStep = 25000 / this.delay;
         this.delayOffset = 12 + PlatformService.randomInt(9);
      } else {
         this.hasDelay = false;
      }

   }

   /**
    * A model that matches none of the SpriteList entries falls through to 0; for example, a truck
    * whose currentWidth is 5 and width is 3 returns 18.
    */
   public final int getAnimationIndex() {
      if (this.currentWidth > this.width) {
         if (this.modelData == SpriteList.carModel) {
            return 49;
         }

         if (this.modelData == SpriteList.sedanModel) {
            return 58;
         }

         if (this.modelData == SpriteList.suv1Model) {
            return 59;
         }

         if (this.modelData == SpriteList.suv2Model) {
            return 59;
         }

         if (this.modelData == SpriteList.suv3Model) {
            return 61;
         }

         if (this.modelData == SpriteList.suv4Model) {
            return 22;
         }

         if (this.modelData == SpriteList.truckModel) {
            return 18;
         }
      } else {
         if (this.modelData == SpriteList.carModel) {
            return 29;
         }

         if (this.modelData == SpriteList.sedanModel) {
            return 39;
         }

         if (this.modelData == SpriteList.suv1Model) {
            return 36;
         }

         if (this.modelData == SpriteList.suv2Model) {
            return 35;
         }

         if (this.modelData == SpriteList.suv3Model) {
            return 39;
         }

         if (this.modelData == SpriteList.suv4Model) {
            return 1;
         }

         if (this.modelData == SpriteList.truckModel) {
            return 36;
         }
      }

      return 0;
   }

   /**
    * Only the truck's result depends on the width comparison: 19 when currentWidth exceeds width,
    * otherwise 10.
    */
   public final int getAnimationOffset() {
      if (this.modelData == SpriteList.carModel) {
         return 51;
      } else if (this.modelData == SpriteList.sedanModel) {
         return 54;
      } else if (this.modelData == SpriteList.suv1Model) {
         return 44;
      } else if (this.modelData == SpriteList.suv2Model) {
         return 47;
      } else if (this.modelData == SpriteList.suv3Model) {
         return 52;
      } else if (this.modelData == SpriteList.suv4Model) {
         return 53;
      } else {
         return this.modelData == SpriteList.truckModel ? (this.currentWidth > this.width ? 19 : 10) : 0;
      }
   }

   /**
    * Leaves every field at its default, so mesh and transform are null until assigned.
    */
   public GameObject() {
   }
}
