package org.sollerel.BelraRo.audio

import android.content.res.Resources

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.events.FlightEventType

/** The page of the sound preferences a [SoundEvent] is listed on (in the order of the categories there). */
enum class SoundCategory { SYSTEM, FLIGHT, COMPETITION, LIVETRACK, BUTTONS, TESTING }

/** The built-in sounds (raw resources), loudest last. */
enum class BuiltInSound(val rawRes: Int, val titleRes: Int) {
    QUIET(R.raw.event_quiet, R.string.soundBuiltInQuiet),
    EVENT(R.raw.event, R.string.soundBuiltInEvent),
    WARNING(R.raw.event_warning, R.string.soundBuiltInWarning),
    ALARM(R.raw.event_alarm, R.string.soundBuiltInAlarm);

    /** Name of the sound, shown in the sound picker. */
    fun nameRes(): Int = titleRes
}

/** A value put into a spoken or shown text in place of `{tag}`; [example] fills it in the preview. */
enum class SpeechPlaceholder(val tag: String, val isSpoken: Boolean, private val exampleRes: Int) {
    LEVEL("level", true, R.string.soundExampleLevel),
    NAME("name", false, R.string.soundExampleName),
    MESSAGE("message", false, R.string.soundExampleMessage);

    fun example(resources: Resources): Any = resources.getString(exampleRes)
}

/**
 * The events the sound preferences list: each has a [SoundState] (off / built-in sound / custom file /
 * spoken text, see [SoundStates]), a notification text ([textId], 0 for none) and a spoken text
 * ([speechTextId], the notification text when null) that may hold [placeholders].
 */
enum class SoundEvent(
    val types: List<FlightEventType>,
    private val cat: SoundCategory?,
    val textId: Int,
    val speechTextId: Int?,
    val defaultSound: BuiltInSound,
    val placeholders: List<SpeechPlaceholder> = emptyList(),
) {
    /**
     * of() returns the first entry listing a type, so a type listed in two entries would only ever
     * sound the earlier one.
     */
    GPS_OK(listOf(FlightEventType.GPS_OK), SoundCategory.SYSTEM, R.string.eventGpsOk, null, BuiltInSound.EVENT),
    BT_OK(listOf(FlightEventType.BT_OK), SoundCategory.SYSTEM, R.string.eventBtOk, null, BuiltInSound.EVENT),
    BT_KO(listOf(FlightEventType.BT_KO), SoundCategory.SYSTEM, R.string.eventBtKo, null, BuiltInSound.WARNING),
    /**
     * Six battery level events share this one sound setting.
     */
    BATTERY_LEVEL(
        listOf(FlightEventType.BATTERY_LEVEL_1, FlightEventType.BATTERY_LEVEL_2, FlightEventType.BATTERY_LEVEL_3,
            FlightEventType.BATTERY_LEVEL_4, FlightEventType.BATTERY_LEVEL_5, FlightEventType.BATTERY_LEVEL_6),
        SoundCategory.SYSTEM, R.string.soundEventBatteryLevel, R.string.soundSpeechBatteryLevel, BuiltInSound.WARNING,
        listOf(SpeechPlaceholder.LEVEL)
    ),
    BATTERY_DISCHARGE(
        listOf(FlightEventType.BATTERY_DISCHARGE_1, FlightEventType.BATTERY_DISCHARGE_2),
        SoundCategory.SYSTEM, R.string.soundEventBatteryDischarge, null, BuiltInSound.WARNING
    ),
    CALL_REJECTED(listOf(FlightEventType.CALL_REJECTED), SoundCategory.SYSTEM, R.string.eventCallRejected, null, BuiltInSound.QUIET),
    TAKEOFF(listOf(FlightEventType.TAKEOFF), SoundCategory.FLIGHT, R.string.eventTakeoff, null, BuiltInSound.EVENT),
    LANDING(listOf(FlightEventType.LANDING, FlightEventType.LANDING_2), SoundCategory.FLIGHT, R.string.eventLanding, null, BuiltInSound.EVENT),
    AIRSPACE_CROSSED(
        listOf(FlightEventType.AIRSPACE_CROSSED_1, FlightEventType.AIRSPACE_CROSSED_2),
        SoundCategory.FLIGHT, R.string.eventAirspaceCrossed, R.string.soundSpeechAirspaceCrossed, BuiltInSound.ALARM,
        listOf(SpeechPlaceholder.NAME)
    ),
    AIRSPACE_RED_WARNING(
        listOf(FlightEventType.AIRSPACE_RED_WARNING), SoundCategory.FLIGHT, R.string.eventAirspaceRedWarning,
        R.string.soundSpeechAirspaceRedWarning, BuiltInSound.WARNING, listOf(SpeechPlaceholder.NAME)
    ),
    AIRSPACE_ORANGE_WARNING(
        listOf(FlightEventType.AIRSPACE_ORANGE_WARNING), SoundCategory.FLIGHT, R.string.eventAirspaceOrangeWarning,
        R.string.soundSpeechAirspaceOrangeWarning, BuiltInSound.EVENT, listOf(SpeechPlaceholder.NAME)
    ),
    OBSTACLE(
        listOf(FlightEventType.OBSTACLE), SoundCategory.FLIGHT, R.string.eventObstacle,
        R.string.soundSpeechObstacle, BuiltInSound.ALARM, listOf(SpeechPlaceholder.NAME)
    ),
    COMP_START(listOf(FlightEventType.COMP_START), SoundCategory.COMPETITION, R.string.eventCompStart, null, BuiltInSound.EVENT),
    COMP_SSS_CROSSED(listOf(FlightEventType.COMP_SSS_CROSSED), SoundCategory.COMPETITION, R.string.eventCompSSSCrossed, null, BuiltInSound.EVENT),
    COMP_TURNPOINT_CROSSED(
        listOf(FlightEventType.COMP_TURNPOINT_CROSSED), SoundCategory.COMPETITION, R.string.eventCompTurnpointCrossed,
        R.string.soundSpeechTurnpointCrossed, BuiltInSound.EVENT, listOf(SpeechPlaceholder.NAME)
    ),
    COMP_ESS_CROSSED(listOf(FlightEventType.COMP_ESS_CROSSED), SoundCategory.COMPETITION, R.string.eventCompEssCrossed, null, BuiltInSound.EVENT),
    COMP_GOAL_CROSSED(listOf(FlightEventType.COMP_GOAL_CROSSED), SoundCategory.COMPETITION, R.string.eventCompGoalCrossedNotification, null, BuiltInSound.EVENT),
    LIVETRACK_MESSAGE(
        listOf(FlightEventType.LIVETRACK_MESSAGE), SoundCategory.LIVETRACK, R.string.eventLivetrackMessage,
        R.string.soundSpeechLivetrackMessage, BuiltInSound.EVENT, listOf(SpeechPlaceholder.MESSAGE)
    ),
    /**
     * It has no flight event types, so of() never returns it. textId 0 means it has no
     * notification text.
     */
    BUTTON_CLICK(emptyList(), SoundCategory.BUTTONS, 0, R.string.soundSpeechButtonClick, BuiltInSound.QUIET),
    /**
     * defaultState leaves TEST disabled.
     */
    TEST(listOf(FlightEventType.DEBUG), SoundCategory.TESTING, R.string.soundEventTest, null, BuiltInSound.EVENT);

    /** Key of the event in the stored [SoundStates] and of its preference. */
    val key: String get() = "Sound.Event.$name"

    /** The preferences page the event is listed on (null: not listed). */
    fun category(): SoundCategory? = cat

    /** Texts of the event (notification and spoken text). */
    fun speech(): SpeechTexts = SpeechTexts(this)

    /**
     * Each read builds a new SpeechTexts, the same as speech().
     */
    val texts: SpeechTexts get() = speech()

    /** The tags of [placeholders], as written in the texts (`{tag}`). */
    fun placeholderNames(): List<String> = placeholders.map { it.tag }

    /** The spoken text, if it differs from the notification text. */
    fun customTextRes(): Int? = speechTextId

    fun defaultTextRes(): Int = textId

    /** The state an event has before the user changes it: on, with its built-in sound, not spoken. */
    fun defaultState(): SoundState =
        SoundState(enabled = this != TEST, sound = true, speech = false, notification = textId != 0)

    /**
     * Null when no entry lists the type.
     */
    companion object {
        /** The event that sounds when a flight event of [type] happens. */
        @JvmStatic
        fun of(type: FlightEventType): SoundEvent? = entries.firstOrNull { type in it.types }
    }
}

/** The texts of [event], read from the resources of the app. */
class SpeechTexts(val event: SoundEvent) {
    val placeholders: List<SpeechPlaceholder> get() = event.placeholders

    /** Text of the string resource [id]; "" for none (null or 0). */
    fun textFor(id: Int?): String =
        if (id == null || id == 0) "" else AppConfig.getContext().getString(id)

    /** The text template of [id], placeholders (`{tag}`) left in. */
    fun render(id: Int): String = textFor(id)

    /** The text to speak: [custom] (by language) if given, else the event's own, with [values] put in its placeholders. */
    fun spoken(custom: Map<String, String>?, values: Map<String, String>): String {
        val lang = AppConfig.languageCode()
        // Uses the custom text in the app language, then the custom English one, then the
        // resource. For example, custom {"en": "Entering {name}"} is spoken in every language that
        // has no entry of its own. With no speech text and textId 0, the result is "".
        var text = custom?.get(lang) ?: custom?.get("en") ?: render(event.customTextRes() ?: event.defaultTextRes())
        // Tags without a value stay as {tag}. Values are put in one after another, so a value that
        // holds another {tag} may be filled by a later entry.
        for ((tag, value) in values) text = text.replace("{$tag}", value)
        return text
    }
}
