/*
 * Immutable snapshot of navigation towards the next task waypoint: the waypoint with its radius
 * and colour, distances and courses to the turnpoint and to an optimal point, optional goal and
 * ESS distances, the earth model, and whether the task can step forward or back. The constructor
 * first overwrites each defaultable argument whose bit is set in defaultsMask with zero, null or
 * false, then assigns the fields. equals, hashCode and toString cover all fifteen fields in
 * declaration order. Doubles are compared and hashed by their bit patterns, so equals and hashCode
 * agree.
 */
package org.sollerel.BelraRo.navig;

import kotlin.jvm.internal.Intrinsics;

import geodesy.LonLat;

public final class TaskNavigation {
   public final Waypoint nextWaypoint;
   public final int nextWaypointRadius;
   public final int nextWaypointColor;
   public final String replaceDistanceText;
   public final double distanceToNextTurnpoint;
   public final double distanceToOptimalTP;
   public final double optimalCourse;
   public final double course;
   public final LonLat optimalPoint;
   public final Waypoint goalWaypoint;
   /**
    * Null when no value is given or when bit 0x400 of defaultsMask is set; equals and hashCode
    * treat null as a value of its own.
    */
   public final Double distanceToGoal;
   public final Double distanceToESS;
   /**
    * Model code; toString prints 2 as WGS84 and any other value as FAI_SPHERE.
    */
   public final int earthModel;
   public final boolean taskCanAdvance;
   public final boolean taskCanRevert;

   // Set bits of defaultsMask mark arguments that take their default value.
   public TaskNavigation(Waypoint nextWaypoint, int nextWaypointRadius, int nextWaypointColor, String replaceDistanceText, double distanceToNextTurnpoint, double distanceToOptimalTP, double optimalCourse, double course, LonLat optimalPoint, Waypoint goalWaypoint, Double distanceToGoal, Double distanceToESS, int earthModel, boolean taskCanAdvance, boolean taskCanRevert, int defaultsMask) {
      // Bit 1 << n stands for the n-th argument counting from zero, so 2 is nextWaypointRadius and
      // 0x4000 is taskCanRevert. A mask of 0x600 nulls goalWaypoint and distanceToGoal. Bits of
      // arguments that have no default, such as 1 or 0x100, are ignored.
      if ((defaultsMask & 2) != 0) {
         nextWaypointRadius = 0;
      }

      if ((defaultsMask & 4) != 0) {
         nextWaypointColor = 0;
      }

      if ((defaultsMask & 8) != 0) {
         replaceDistanceText = null;
      }

      if ((defaultsMask & 0x200) != 0) {
         goalWaypoint = null;
      }

      if ((defaultsMask & 0x400) != 0) {
         distanceToGoal = null;
      }

      if ((defaultsMask & 0x800) != 0) {
         distanceToESS = null;
      }

      if ((defaultsMask & 0x2000) != 0) {
         taskCanAdvance = false;
      }

      if ((defaultsMask & 0x4000) != 0) {
         taskCanRevert = false;
      }

      this.nextWaypoint = nextWaypoint;
      this.nextWaypointRadius = nextWaypointRadius;
      this.nextWaypointColor = nextWaypointColor;
      this.replaceDistanceText = replaceDistanceText;
      this.distanceToNextTurnpoint = distanceToNextTurnpoint;
      this.distanceToOptimalTP = distanceToOptimalTP;
      this.optimalCourse = optimalCourse;
      this.course = course;
      this.optimalPoint = optimalPoint;
      this.goalWaypoint = goalWaypoint;
      this.distanceToGoal = distanceToGoal;
      this.distanceToESS = distanceToESS;
      this.earthModel = earthModel;
      this.taskCanAdvance = taskCanAdvance;
      this.taskCanRevert = taskCanRevert;
   }

   @Override
   public final String toString() {
      return "TaskNavigation(nextWaypoint=" + this.nextWaypoint + ", nextWaypointRadius=" + this.nextWaypointRadius + ", nextWaypointColor=" + this.nextWaypointColor + ", replaceDistanceText=" + this.replaceDistanceText + ", distanceToNextTurnpoint=" + this.distanceToNextTurnpoint + ", distanceToOptimalTP=" + this.distanceToOptimalTP + ", optimalCourse=" + this.optimalCourse + ", course=" + this.course + ", optimalPoint=" + this.optimalPoint + ", goalWaypoint=" + this.goalWaypoint + ", distanceToGoal=" + this.distanceToGoal + ", distanceToESS=" + this.distanceToESS + ", earthModel=" + (this.earthModel == 2 ? "WGS84" : "FAI_SPHERE") + ", taskCanAdvance=" + this.taskCanAdvance + ", taskCanRevert=" + this.taskCanRevert + ")";
   }

   @Override
   public final int hashCode() {
      // Standard 31-multiplier chain. nextWaypoint and optimalPoint are dereferenced directly, so
      // hashing needs both non-null, while each nullable field contributes 0 when null.
      int result = ((this.nextWaypoint.hashCode() * 31 + this.nextWaypointRadius) * 31 + this.nextWaypointColor) * 31;
      result = (result + (this.replaceDistanceText == null ? 0 : this.replaceDistanceText.hashCode())) * 31;
      // Each double is folded as its 64-bit pattern XOR its upper 32 bits, the same value
      // Double.hashCode gives.
      long bits0 = Double.doubleToLongBits(this.distanceToNextTurnpoint);
      long bits1 = Double.doubleToLongBits(this.distanceToOptimalTP);
      long bits2 = Double.doubleToLongBits(this.optimalCourse);
      long bits3 = Double.doubleToLongBits(this.course);
      // optimalPoint is mixed in after the four doubles, matching its place after them in the
      // field order.
      result = (this.optimalPoint.hashCode() + ((((result + (int) (bits0 ^ bits0 >>> 32)) * 31
            + (int) (bits1 ^ bits1 >>> 32)) * 31
            + (int) (bits2 ^ bits2 >>> 32)) * 31
            + (int) (bits3 ^ bits3 >>> 32)) * 31) * 31;
      result = (result + (this.goalWaypoint == null ? 0 : this.goalWaypoint.hashCode())) * 31;
      result = (result + (this.distanceToGoal == null ? 0 : this.distanceToGoal.hashCode())) * 31;
      result = (result + (this.distanceToESS == null ? 0 : this.distanceToESS.hashCode())) * 31;
      result = (Integer.hashCode(this.earthModel) + result) * 31;
      result = (result + (this.taskCanAdvance ? 1 : 0)) * 31;
      return result + (this.taskCanRevert ? 1 : 0);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof TaskNavigation)) {
         return false;
      }
      TaskNavigation that = (TaskNavigation) other;
      // Intrinsics.areEqual is a null-safe equals, so two null references count as equal.
      if (!Intrinsics.areEqual(this.nextWaypoint, that.nextWaypoint)) {
         return false;
      }

      if (this.nextWaypointRadius != that.nextWaypointRadius) {
         return false;
      }

      if (this.nextWaypointColor != that.nextWaypointColor) {
         return false;
      }

      if (!Intrinsics.areEqual(this.replaceDistanceText, that.replaceDistanceText)) {
         return false;
      }

      // Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps
      // equals consistent with the bit-based hashCode.
      if (Double.compare(this.distanceToNextTurnpoint, that.distanceToNextTurnpoint) != 0) {
         return false;
      }

      if (Double.compare(this.distanceToOptimalTP, that.distanceToOptimalTP) != 0) {
         return false;
      }

      if (Double.compare(this.optimalCourse, that.optimalCourse) != 0) {
         return false;
      }

      if (Double.compare(this.course, that.course) != 0) {
         return false;
      }

      if (!Intrinsics.areEqual(this.optimalPoint, that.optimalPoint)) {
         return false;
      }

      if (!Intrinsics.areEqual(this.goalWaypoint, that.goalWaypoint)) {
         return false;
      }

      if (!Intrinsics.areEqual(this.distanceToGoal, that.distanceToGoal)) {
         return false;
      }

      if (!Intrinsics.areEqual(this.distanceToESS, that.distanceToESS)) {
         return false;
      }

      if (this.earthModel != that.earthModel) {
         return false;
      }

      if (this.taskCanAdvance != that.taskCanAdvance) {
         return false;
      }

      return this.taskCanRevert == that.taskCanRevert;
   }
}
