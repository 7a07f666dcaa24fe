/*
 * Shows the next waypoint of the active task as text: the name alone on one line, or the name and
 * description on two lines weighted 2 to 1. getLayoutData fills and returns one of two
 * WeightedLines holders, choosing by whether the description is empty. Both holders keep their
 * fitted size between calls, and lastTurnpoint records which waypoint that size belongs to. When
 * the next waypoint changes, both fits are reset so the new text is sized again. When every
 * turnpoint of a competition task has been reached, a goal-crossed notice replaces the name.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.widget.WeightedLines;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.widget.WeightedTextWidget;

public final class WNextTurnpoint extends WeightedTextWidget {
   public final WeightedLines singleLineText;
   public final WeightedLines doubleLineText;
   public final String goalCrossedText;
   /**
    * The waypoint shown on the last call. It is compared by reference, so a fit reset happens only
    * when the task points at a different Waypoint object.
    */
   public Waypoint lastTurnpoint;

   public WNextTurnpoint(Context context) {
      super(context, R.string.wNextTurnpointTitle, 5, 3);
      this.singleLineText = new WeightedLines(CollectionsKt.listOf(1));
      this.doubleLineText = new WeightedLines(CollectionsKt.listOf(new Integer[]{2, 1}));
      String goalCrossed = this.getResources().getString(R.string.eventCompGoalCrossedNotification);
      Intrinsics.checkNotNullExpressionValue(goalCrossed, "resources.getString(stri…pGoalCrossedNotification)");
      this.goalCrossedText = goalCrossed;
   }

   @Override
   public final WeightedLines getLayoutData() {
      MenuItem2 active = TaskManager.active;
      TaskNavigation target = active.target;
      WeightedLines result = this.singleLineText;
      // With no target, the single-line holder's fit is reset but its lines are left as they were,
      // so any earlier text is returned again.
      if (target == null) {
         result.resetFit();
         return result;
      }
      Waypoint previous = this.lastTurnpoint;
      Waypoint waypoint = target.nextWaypoint;
      if (waypoint != previous) {
         this.singleLineText.resetFit();
         this.doubleLineText.resetFit();
         this.lastTurnpoint = waypoint;
      }

      // This is an identity check, so only the competition task object itself takes the
      // goal-crossed branch.
      if (active == TaskManager.competition) {
         TaskCompetition competition = (TaskCompetition) active;
         // every turnpoint of the competition task has been reached
         if (competition.currentIndex == competition.turnpoints.size()) {
            this.singleLineText.lines = CollectionsKt.listOf(this.goalCrossedText);
            return this.singleLineText;
         }
      }

      // An empty description picks the single-line layout. Any other description gives two lines,
      // with the name on the larger one.
      boolean noDescription = waypoint.description.length() == 0;
      String name = waypoint.name;
      if (noDescription) {
         this.singleLineText.lines = CollectionsKt.listOf(name);
         result = this.singleLineText;
      } else {
         this.doubleLineText.lines = CollectionsKt.listOf(new String[]{name, waypoint.description});
         result = this.doubleLineText;
      }

      return result;
   }
}
