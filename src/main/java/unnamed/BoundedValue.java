/*
 * Holds an int value inside a range from lo to hi; setValue stores a value and clamp() then fixes
 * the bounds, the value and an output range.
 */
package unnamed;

public final class BoundedValue extends Range
{
  long elapsed = 0L;
  int value = 0;
  int outMin;
  int outMax;
  boolean stepDue = false;
  boolean restarted = false;
  private boolean firstFrame = true;
  int lo = 0;

  int hi = 0;
  int duration = 0;
  int direction = 0;
  int endMode = 0;

  public final void setValue(int value)
  {
    this.value = value;
    clamp();
  }

  public final void clamp() {
    int i;
    if (this.lo > this.hi) {
      i = this.lo; 
      this.lo = this.hi; 
      this.hi = i;
    }

    if (this.lo == this.hi)
      this.direction = 0;

    // Only the first clamp pins the value from both sides; later calls pull it back only past the
    // bound it is heading to, so value 12 with hi 10 and direction 0 stays 12.
    if (this.firstFrame)
    {
      if (this.value <= this.lo) {
        this.value = this.lo;
      }
      else if (this.value >= this.hi)
        this.value = this.hi; 
      this.firstFrame = false;
    }
    else if ((this.value < this.lo) && (this.direction == -1)) {
      this.value = this.lo;
    }
    else if ((this.value > this.hi) && (this.direction == 1)) {
      this.value = this.hi;
    }

    // Direction -1 collapses the output range to lo alone, and any direction outside -1..1 leaves
    // outMin and outMax unchanged.
    switch (this.direction) {
    case -1:
      this.outMin = this.lo;
      this.outMax = this.lo;
      break;
    case 0:
    case 1:
      this.outMin = this.lo;
      this.outMax = this.hi;
      return;
    default:
      break;
    }
  }
}
