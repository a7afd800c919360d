/*
 * Maps a sign type name to one of a fixed set of display profile singletons. Building PROFILES
 * initialises each listed class, and with it each class's SINGLETON.
 */
package com.melvora.signcontroller.display;

/**
 * Simple factory to instantiate a DisplayProfile
 */

public class DisplayProfileFactory
{
  /**
   * Search order follows this array, so if two profiles ever share a sign type name, the earlier
   * entry wins.
   */
  private static final DisplayProfile PROFILES[] =
    {
      DisplayProfileAMS.SINGLETON,
      DisplayProfileAMS96.SINGLETON,
      DisplayProfileAMS100x7.SINGLETON,

      DisplayProfileDataDisplay96x16.SINGLETON,
      DisplayProfileDataDisplay96x32.SINGLETON,
      DisplayProfileDataDisplay128x16.SINGLETON,
      DisplayProfileDataDisplay128x32.SINGLETON,
      DisplayProfileDataDisplay2Line.SINGLETON,
      DisplayProfileDataDisplay4Line.SINGLETON,
      DisplayProfileDataDisplay5Line.SINGLETON,
      DisplayProfileDataDisplay10Line.SINGLETON,

      DisplayProfileLuminator.SINGLETON,
      DisplayProfileSunrise.SINGLETON,

      DisplayProfileNoritake384x32.SINGLETON,
      DisplayProfileNoritake256x64.SINGLETON,
    };

  /**
   * The match is exact and case-sensitive against getSignType. An unknown name returns null, and a
   * null name throws NullPointerException at name.equals.
   */
  public static DisplayProfile getDisplayProfile(String name)
  {
    // Linear search by sign type name.
    for (int i = 0; i < PROFILES.length; i++)
    {
      DisplayProfile profile = PROFILES[i];
      if (name.equals(profile.getSignType()))
      {
        return profile;
      }
    }

    // Not found.
    return null;
  }
}
