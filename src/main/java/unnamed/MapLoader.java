/*
 * Walks a loaded track grid by a float position and spawns objects into BikeScene as cells come
 * into range. trackData rows are the four lanes, and each column covers 10 units of distance. The
 * static triggered grid records which cells have already fired so each fires at most once per
 * pass. loadTrack must run before triggerEvents, and advance loops the position back to 4200 near
 * the end and re-arms every cell so the looped stretch fires again.
 */
package unnamed;

import com.taltavik.game.ResourceLoader;

final class MapLoader {
   private float position;
   private byte[][] trackData;
   /**
    * Static and fixed at 4 by 1000, so a new MapLoader replaces it for every instance, and
    * trackData needs at least 4 rows and 1000 columns.
    */
   private static boolean[][] triggered;

   MapLoader() {
      triggered = new boolean[4][1000];
   }

   /**
    * Always returns true; it also clears every trigger and puts the position back at the start.
    */
   final boolean loadTrack(String path) {
      this.trackData = ResourceLoader.loadByteMatrix(path);

      for(int lane = 0; lane < 4; ++lane) {
         for(int cell = 0; cell < 1000; ++cell) {
            triggered[lane][cell] = false;
         }
      }

      this.position = 0.0F;
      return true;
   }

   final void advance(float distance) {
      this.position += distance;
      // Near the end of the track jump back and re-arm all triggers
      if (this.position >= 9990.0F) {
         // Any overshoot is dropped; for example, 9985 + 10 gives 9995, which resets to exactly
         // 4200 rather than 4205.
         this.position = 4200.0F;

         for(int lane = 0; lane < 4; ++lane) {
            for(int cell = 0; cell < 1000; ++cell) {
               triggered[lane][cell] = false;
            }
         }
      }

   }

   /**
    * Each lane checks two consecutive cells, the current one and the next; for example, position
    * 4237 checks cells 423 and 424, because the inner loop runs exactly twice.
    */
   final void triggerEvents() {
      int start = (int)this.position;
      int end = (int)this.position + 10;
      int row = 0;

      // lane runs 1 to 4 and is passed to spawnObject, while row runs 0 to 3 and indexes the
      // grids.
      for(int lane = 1; lane <= 4; ++lane) {
         int cell = (int)this.position / 10;

         for(int step = start; step <= end; step += 10) {
            // Codes 1 to 11 spawn type 200 + code, 12 and 13 spawn 217 and 218, and 14 spawns 221;
            // code 4 always goes to lane 3 whatever its row. Any other value is ignored and left
            // unmarked.
            if (this.trackData[row][cell] == 1 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 201);
            } else if (this.trackData[row][cell] == 2 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 202);
            } else if (this.trackData[row][cell] == 3 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 203);
            } else if (this.trackData[row][cell] == 4 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(3, 204);
            } else if (this.trackData[row][cell] == 5 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 205);
            } else if (this.trackData[row][cell] == 6 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 206);
            } else if (this.trackData[row][cell] == 7 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 207);
            } else if (this.trackData[row][cell] == 8 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 208);
            } else if (this.trackData[row][cell] == 9 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 209);
            } else if (this.trackData[row][cell] == 10 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 210);
            } else if (this.trackData[row][cell] == 11 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 211);
            } else if (this.trackData[row][cell] == 12 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 217);
            } else if (this.trackData[row][cell] == 13 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 218);
            } else if (this.trackData[row][cell] == 14 && !triggered[row][cell]) {
               triggered[row][cell] = true;
               BikeScene.spawnObject(lane, 221);
            }

            ++cell;
         }

         ++row;
      }

   }
}
