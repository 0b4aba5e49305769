package com.jalteren.sdk.utils;

/**
 * Utility class to simplify working with flags
 */
public class Flags
{
  /**
   * For a mask with several bits, isOn needs every bit set and isOff needs none, so a partly set
   * mask is neither.
   */
  private int bits = 0;

  /**
   * Create a default flags instance
   * @param bits flags initial state
   */
  public Flags(int bits) {this.bits = bits; }

  /**
   * Returns current flags state
   */
  public int get() {return this.bits; }

  /**
   * Check if the flag is on
   * @param flag flag to check
   */
  public boolean isOn(int flag) {return (this.bits & flag) == flag;}

  /**
   * Check if the flag is off
   * @param flag flag to check
   */
  public boolean isOff(int flag) {return (this.bits & flag) == 0x00;}

  /**
   * Turn specified flag on
   * @param flag flag to turn on
   */
  public Flags turnOn(int flag) {this.bits |= flag; return this;}

  /**
   * Turn specified flag off
   * @param flag flag to turn off
   */
  public Flags turnOff(int flag) {this.bits &= ~flag;return this; }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Flags flags = (Flags) o;

    return bits == flags.bits;
  }

  /**
   * Consistent with equals, which compares only bits.
   */
  public int hashCode()
  {
    return bits;
  }

  @Override
  public String toString()
  {
    // Left-pads the binary form to 32 digits, e.g. 5 becomes 29 zeros followed by 101.
    StringBuilder builder = new StringBuilder(Integer.toBinaryString(this.bits));
    int compositionLength = builder.length();
    for (int i = 32 - compositionLength; i > 0; --i)
    {
      builder.insert(0, '0');
    }
    return builder.toString();
  }
}
