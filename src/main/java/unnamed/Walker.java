/*
 * Sprite that walks a tile grid in timed 350 ms steps driven by tick(elapsed). positions[0] is the
 * tile a step starts from, positions[1] its target and positions[2] the current tile, which
 * switches at mid-step; history rows 0, 1 and 2 hold the previous, pending and current direction
 * per axis. Requested directions become pending, and when a step completes Game checks and pushes
 * are applied, after which updateOffsets, updateGround and updateAnimation derive pixel offsets,
 * the grounded flag and the animation. In flying mode the grid is bypassed and offsets move by
 * velocity.
 */
package unnamed;

public final class Walker extends Sprite
{
  /**
   * Per-axis direction the player asks for, each -1, 0 or 1; index 2 is never read.
   */
  int[] requestedDir = new int[3];
  /**
   * Per axis, lets a requested direction become pending at once instead of only when a step is
   * due.
   */
  boolean[] immediate = new boolean[3];
  /**
   * Axis of the latest non-zero step; when both axes are pending, this one is dropped.
   */
  private int lastAxis = 1;
  int[] offsets = new int[2];
  private int currentAnim = 0;
  /**
   * Bit value 2 is set while grounded and bit value 1 by setEnabled; the whole value is the first
   * index into animationTable.
   */
  private int flags = 0;
  private boolean airborne = false;
  boolean animDirty = true;
  int speed = 0;
  int gravity = 0;
  private int[][] history = {
    new int[2], new int[2], new int[2]
  };

  private int[][] positions = { 
    { 
      1, 
      1, 
      1 }, 
    { 
      1, 
      1, 
      1 }, 
    { 
      1, 
      1, 
      1 } };
  int[] cells = { 
     GameData.directionCells[1][1], GameData.directionCells[1][1], GameData.directionCells[1][1] };
  /**
   * timers[2] is time into the current step and timers[0] its value before the latest tick; in
   * flying mode timers[2] counts up to 1500.
   */
  int[] timers = new int[3];
  boolean flying = false;

  public Walker(int x, int y)
  {
    super(96, 2, 2, 0);
    this.positions[0][0] = (this.positions[1][0] = this.positions[2][0] = x);
    this.positions[0][1] = (this.positions[1][1] = this.positions[2][1] = y);
    refresh();
  }

  public final void refresh()
  {
    this.requestedDir[0] = (this.requestedDir[1] = this.requestedDir[2] = 0);
    this.immediate[0] = (this.immediate[1] = this.immediate[2] = false);

    this.offsets[0] = (this.offsets[1] = 0);
    // Positions are kept; flags restarts as grounded only.
    this.currentAnim = 0; this.flags = 2; this.airborne = false; this.animDirty = true;

    this.speed = 0; this.gravity = 0;
    this.timers[0] = (this.timers[1] = this.timers[2] = 0);
    this.flying = false;
  }

  public final int getPosition(int axis)
  {
    return positions[2][axis];
  }

  /**
   * All three position rows become equal and all directions zero, so the sprite is drawn still on
   * that tile with no interpolation.
   */
  public final void move(int x, int y)
  {
    this.positions[0][0] = (this.positions[1][0] = this.positions[2][0] = x);
    this.positions[0][1] = (this.positions[1][1] = this.positions[2][1] = y);
    this.history[0][0] = (this.history[1][0] = this.history[2][0] = 0);
    this.history[0][1] = (this.history[1][1] = this.history[2][1] = 0);
    this.animDirty = true;
    updateOffsets();
    updateCells();
    updateGround(false);
  }

  private void updateCells()
  {
    // Deltas of -1..1 become indexes 0..2 into the 3x3 table, e.g. a step of (1, 0) reads
    // directionCells[1][2]; a change between previous and current cell forces a new animation.
    for (int i = 2; i >= 0; i--)
      this.cells[i] = GameData.directionCells[(this.history[i][1] + 1)][(this.history[i][0] + 1)];
    if (this.cells[0] != this.cells[2])
      this.animDirty = true;
  }

  private void updateOffsets()
  {
    // 16.16 fixed point; 187 is about 65536 / 350, the share of a step per millisecond
    for (int i = 1; i >= 0; i--) {
      // At 175 ms into a step, 175 * 187 = 32725, about 0.5 in 16.16, so the sprite sits halfway
      // from positions[0] toward positions[1].
      this.offsets[i] = GameData.tileSize[i] * ((this.positions[0][i] << 16) + 
        this.history[2][i] * this.timers[2] * 187);
    }

    // A current tile with flag 262144 is replaced by blankTile and adds 5 to the score.
    if (Game.hasTileFlag(this.positions[2][0], this.positions[2][1], 262144, true)) {
      Game.setTile(this.positions[2][0], this.positions[2][1], 0, Game.blankTile);
      Game.addScore(5);
    }

    this.tileX = this.positions[2][0]; this.tileY = this.positions[2][1];
  }

  private void updateGround(boolean force)
  {
    // Reads the tile below the current one, from layer 1 unless its code is 97, then from layer 0;
    // on the bottom row code stays 80. Flag 256 on it means grounded.
    int code = 80;
    if ((this.positions[2][1] < Game.mapSize[1] - 1) && 
      ((code = Game.layers[1][this.positions[2][0]][(this.positions[2][1] + 1)].code) == 97))
    {
      code = Game.layers[0][this.positions[2][0]][(this.positions[2][1] + 1)].code;

    }

    // While airborne on cell 7 the ground state is kept unless forced.
    if ((this.airborne) && (this.cells[2] == 7))
    {
      if (!force)
        return;
    }

    boolean wasAirborne = this.airborne;
    if (Game.hasFlag(code, 256)) {
      this.flags |= 2; this.airborne = false;
    }
    else if (!Game.hasFlag(code, 256)) {
      this.flags &= -3; this.airborne = true;
    }

    if (wasAirborne != this.airborne)
      this.animDirty = true;
  }

  public final void tick(long elapsed)
  {
    // dt is elapsed seconds in 16.16, e.g. 50 ms gives (50 << 16) / 1000 = 3276; offsets[0] moves
    // at gravity per second and speed grows by 12 tiles per second each second, so offsets[1]
    // accelerates. Grid positions are not changed.
    if (this.flying) {
      this.timers[2] = ((int)(this.timers[2] + elapsed));
      long dt = (elapsed << 16) / 1000L;
      this.offsets[0] = ((int)(this.offsets[0] + 
        (this.gravity * dt >> 16)));

      this.speed = ((int)(this.speed + dt * GameData.tileSize[1] * 12L));
      this.offsets[1] = ((int)(this.offsets[1] + 
        (this.speed * dt >> 16)));

      if (this.timers[2] >= 1500) {
        this.timers[2] = 1500;
      }
      return;
    }

    boolean stepped = false;

    // a step lasts 350 ms; the tile position switches at its middle
    this.timers[0] = this.timers[2];
    this.timers[2] = ((int)(this.timers[2] + elapsed));
    // Cell 4 fills the timer, so every tick completes a step.
    if (this.cells[2] == 4)
    {
      this.timers[2] = 350;
    }

    for (int i = 1; i >= 0; i--) {
      // Zero requests are skipped, so a non-zero request stays pending until a step uses it.
      if ((this.immediate[i]) || (this.timers[2] >= 350))
      {
        if (this.requestedDir[i] != 0)
          this.history[1][i] = this.requestedDir[i];
      }
    }
    // The overshoot is kept, e.g. 380 ms leaves 30, and timers[0] is zeroed so the mid-step check
    // can fire again.
    if (this.timers[2] >= 350) {
      stepped = true;
      this.timers[2] -= 350;
      this.timers[0] = 0;
      for (int i = 1; i >= 0; i--) {
        // Blocked axes are dropped, and then only one axis may move: with lastAxis 1 and both
        // pending, the step goes along axis 0.
        if (!Game.canMove(i, this.history[1][i], false))
        {
          this.history[1][i] = 0;
        }
      }
      if ((this.history[1][0] != 0) && 
        (this.history[1][1] != 0))
      {
        this.history[1][this.lastAxis] = 0;
      }

      // Current direction becomes previous, pending becomes current and is cleared; the target is
      // the current tile plus the new direction, while positions[2] waits for mid-step.
      for (int i = 1; i >= 0; i--) {
        this.history[0][i] = this.history[2][i];
        this.history[2][i] = this.history[1][i];
        this.history[1][i] = 0;

        this.positions[0][i] = this.positions[2][i];
        this.positions[1][i] = (this.positions[2][i] + this.history[2][i]);
        if (this.history[2][i] != 0) {
          this.lastAxis = i;
        }
      }
      if (Game.layers[0][this.positions[2][0]][this.positions[2][1]].code == 51)
      {
        Game.onTrigger();
      }
      this.updateCells();
      // If the way onward passes the push check and the target holds an object flagged 6144, the
      // object moves one more tile the same way, the step timer is set to Game.pushDelay and flag
      // bit 1 is set.
      if (this.cells[2] != 4) {
        int dir = this.history[2][this.lastAxis];
        if (Game.canMove(this.lastAxis, dir, true)) {
          int x = this.positions[1][0];
          int y = this.positions[1][1];

          int code = Game.layers[1][x][y].code;

          if (Game.hasFlag(code, 6144)) {
            Game.moveObject(x, y, x + this.history[2][0], y + this.history[2][1]);

            this.timers[2] = Game.pushDelay;
            this.setEnabled(true);
          }
        }
      }
    }

    // Fires once per step, when the timer crosses 175 ms: the current tile becomes the target,
    // then ground and Game.onHalfStep follow.
    if ((this.timers[2] >= 175) && (this.timers[0] < 175)) {
      this.positions[2][0] = this.positions[1][0];
      this.positions[2][1] = this.positions[1][1];
      this.updateGround(false);
      Game.onHalfStep();
    }

    // The step end re-checks ground with force set, so the cell 7 exemption does not apply.
    if (stepped) {
      this.updateGround(stepped);
      Game.onMoveEnd(-1);
    }
    this.updateOffsets();
    this.updateAnimation();
  }

  void updateAnimation()
  {
    if (this.animDirty) {
      int anim;
      // The animation restarts only when the table entry differs from the one playing.
      if ((anim = GameData.animationTable[this.flags][this.cells[0]][this.cells[2]]) != this.currentAnim) {
        startAnimation(GameData.animations[anim], 1, 1);
        this.currentAnim = anim;
      }
      this.animDirty = false;
    }
  }

  public final void setEnabled(boolean enabled)
  {
    int oldFlags = this.flags;
    if (enabled)
      this.flags |= 1;
    else
      this.flags &= -2;

    if (oldFlags != this.flags)
      this.animDirty = true;
  }
}
