/*
 * Fragment for the live message screen. It lists the live updater's messages, keeps one current
 * recipient, and sends typed or quick-button text to that recipient. It listens on EventBus only
 * between onCreateView and onDestroyView, and reloads the list, the connection warning or the
 * recipient when status, message or prepare events arrive. The message list is read and written
 * only while holding the live updater's lock. The send button is recomputed whenever the text, the
 * recipient or the live state changes.
 */
package org.sollerel.BelraRo.live

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import org.sollerel.BelraRo.help.HelpTooltips

import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.info.FixProcessor
import org.sollerel.BelraRo.rest.apis.MessageHintApi
import org.sollerel.BelraRo.util.DontObfuscate
import org.sollerel.BelraRo.util.Logger

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LiveUiMessagesFragment : Fragment(), CoroutineScope by MainScope() {
    companion object {
        const val REQUEST_NONE = 0
    }

    /**
     * Set in onCreateView, so any method that reads it before the view is created throws.
     */
    lateinit var _info: FixProcessor
    lateinit var binding: LivetrackMessagesFragBinding
    lateinit var _msgAdapter: LiveMessagesAdapter
    /**
     * Always assign through setRecipient so the label and send button follow. The JvmName on the
     * setter avoids a JVM signature clash with fun setRecipient(MessageRecipient).
     */
    @set:JvmName("assignRecipient")
    var recipient: MessageRecipient = EmptyMessage.INSTANCE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered here and unregistered in onDestroyView, because every subscriber below
        // touches binding.
        EventBus.getDefault().register(this)
        _info = TrackService.getInfo()
        val layout = inflater.inflate(R.layout.livetrack_messages_frag, container, false)
        binding = LivetrackMessagesFragBinding.bind(layout)

        binding.message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { updateSendButton() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Sends only when the button is enabled, and returns true so the editor action is consumed
        // either way.
        binding.message.setOnEditorActionListener { _, _, _ ->
            if (binding.sendMessage.isEnabled) sendMessage()
            true
        }
        binding.sendMessage.setOnClickListener { sendMessage() }

        _msgAdapter = LiveMessagesAdapter(this, requireActivity())
        binding.messageList.adapter = _msgAdapter
        // Tapping a sent message reuses its recipient. Tapping a direct received message answers
        // its sender. A received group message leaves the recipient unchanged.
        binding.messageList.setOnItemClickListener { _, _, position, _ ->
            when (val m = _msgAdapter.getItem(position)) {
                is SentMessage -> setRecipient(m.recipient)
                is ReceivedMessage -> if (m.senderGroup == null) setRecipient(RecipientUserMessage(m.sender))
                else -> {}
            }
        }

        binding.recipientButton.setOnClickListener { pickRecipient() }

        // Quick Messages
        val qm = AppConfig.liveQuickMessages.get()
        // Each quick button fills in its text and sends at once if allowed. With no recipient
        // chosen it only fills the field.
        if (qm.isNotEmpty()) {
            for (m in qm) {
                val button = Button(context)
                button.setText(m)
                button.setOnClickListener({ _ ->
                    binding.message.setText(m)
                    if (binding.sendMessage.isEnabled) sendMessage()
                })
                binding.quickButtons.addView(button)
            }
        }

        // Quick Messages Edit Help
        run {
            (activity as LiveUiActivity?)?.let {
                // The tooltip text spells out the menu path, preferences > live tracking > quick
                // message title.
                val s = (
                        getString(R.string.liveMainQuickMessagesEditHelpToolTip)
                                + " "
                                + getString(R.string.menu_preferences)
                                + " > "
                                + getString(R.string.prefLivetracking)
                                + " > " + getString(
                            R.string.liveMainQuickMessagesEditTitle
                        )
                        )
                binding.messageLabel.addView(HelpTooltips.helpView(requireActivity(), it.messageHandler, s))
            }
        }

        // Fill messages
        refreshMessages()
        // Also refreshes the send button through updateSendButton.
        updateWarning()

        // Initialize recipient from the last message
        run {
            // Copied under the same lock that sendMessage holds while appending, so the snapshot
            // is consistent.
            val lastMessages = synchronized(_info.liveUpdater) { _info.liveUpdater.messages.toList() }
            // The newest message sets the first recipient. For a received group message, the group
            // id is looked up in groups(), and an unknown id gives no recipient.
            setRecipient(
                if (lastMessages.isNotEmpty()) {
                    val r = lastMessages[lastMessages.size - 1]
                    when (r) {
                        is SentMessage -> r.recipient
                        is ReceivedMessage -> {
                            if (r.senderGroup != null) {
                                val gi = _info.liveUpdater.groups()[r.senderGroup]
                                gi?.let { RecipientGroup(it) } ?: EmptyMessage.INSTANCE
                            } else RecipientUserMessage(r.sender)
                        }
                        else -> EmptyMessage.INSTANCE
                    }
                } else EmptyMessage.INSTANCE
            )
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dialog for choosing a direct-user recipient. Every way of closing it runs the dismiss
     * listener, which applies selected. Cancel keeps the old recipient, a tapped row picks that
     * user, and the deselect button clears it.
     */
    private fun pickRecipient() {
        val dialogView = layoutInflater.inflate(R.layout.livetrack_message_recipient_dialog, null, false)

        val adapter = FlightUserAdapter(this)

        filterRecipients(adapter, "")

        val editText: EditText = dialogView.findViewById(R.id.recipientFilter)!!
        editText.addTextChangedListener(Monitor {
            filterRecipients(adapter, it)
        })

        var selected: MessageRecipient = recipient
        requireActivity().let {
            val builder = AlertDialog.Builder(it)

            builder.apply {
                setView(dialogView)
                // Tapping a row stores the user and cancels, and cancelling still triggers the
                // dismiss listener.
                setSingleChoiceItems(adapter, REQUEST_NONE) { d, item -> d.cancel(); adapter.getItem(item)?.let { selected = RecipientUserMessage(it) } }
                setNeutralButton(android.R.string.cancel, null)
                setPositiveButton(R.string.menu_ok, null)
                setTitle(R.string.liveMainMessagesRecipientTitle)
                setOnDismissListener { setRecipient(selected) }
                setNegativeButton(R.string.liveMainMessagesRecipientDeselect, null)
            }
            builder.create()
        }.apply {
            show()
            // Buttons are rewired after show() because getButton gives null before then. A
            // replaced listener no longer closes the dialog by itself, so dismiss() is called
            // explicitly.
            getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                selected = EmptyMessage.INSTANCE
                setRecipient(EmptyMessage.INSTANCE)
                dismiss()
            }
            getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                dismiss()
            }
        }
        // Select item matching current recipient
        adapter.setCurrent(if (recipient is RecipientUserMessage) (recipient as RecipientUserMessage).user else null)
    }

    /**
     * Passes the full text to the callback after each edit and ignores a null Editable.
     */
    internal class Monitor(val onChange: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) { s?.let { onChange.invoke(s.toString()) } }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * An empty filter lists the local pilots that have a flight id with known user info, sorted by
     * full name. With one or two characters the list keeps its contents. From three characters on,
     * the server is queried, for example "abc" but not "ab".
     */
    fun filterRecipients(adapter: FlightUserAdapter, filter: String) {
        if (filter.isNullOrEmpty()) {
            val liveUpdater = _info.liveUpdater
            val users = liveUpdater.pilots.mapNotNull { it.flightId?.let { fid -> liveUpdater.flightInfo(fid)?.user } }
            adapter.clear()
            adapter.addAll(users.sortedWith(compareBy { it.fullname }))
            adapter.notifyDataSetChanged()
        } else {
            if (filter.length >= 3) {
                // Not tied to the fragment, so each qualifying keystroke starts its own request,
                // and whichever finishes last fills the list.
                GlobalScope.launch(Dispatchers.IO) {
                    loadHints(adapter, filter)
                }
            }
        }
    }

    // The fragment's layout inflater (the delivery report list inflates its rows with it)
    fun inflater(): LayoutInflater = layoutInflater

    // The server's users matching the typed hint, into the recipient list
    suspend fun loadAdapterRecipients(adapter: FlightUserAdapter, hint: String) = loadHints(adapter, hint)

    // Looks up matching users on the server and shows them in the recipient list
    private suspend fun loadHints(adapter: FlightUserAdapter, filter: String) {
        try {
            // A new client is built for each lookup. The base URL comes from config and the live
            // token is sent as a bearer header.
            val api = Retrofit.Builder()
                .client(OkHttpClient())
                .baseUrl(AppConfig.liveServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MessageHintApi::class.java)
            val response = api.getMessageHints("Bearer " + AppConfig.livetrackToken.get(), filter)
            // A failed response or a null body leaves the list as it was, and exceptions are only
            // logged.
            if (response.isSuccessful) {
                val users = response.body()
                if (users != null) {
                    // Adapter changes must happen on the main thread.
                    withContext(Dispatchers.Main) {
                        adapter.clear()
                        adapter.addAll(users)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(1, null, null, e)
        }
    }

    /**
     * Precondition: recipient is a user or a group. The send button, editor action and quick
     * buttons all check isEnabled, which rules out EmptyMessage.
     */
    fun sendMessage() {
        val text = binding.message.text.toString()

        // Storing, announcing and handing off happen under one lock, so readers never see the
        // message in one collection and missing from the other.
        synchronized(_info.liveUpdater) {
            val c = GregorianCalendar(TimeZone.getTimeZone("GMT"))

            val target = when (recipient) {
                is RecipientUserMessage -> LiveMsgTarget((recipient as RecipientUserMessage).user.username)
                is RecipientGroup -> LiveMsgTarget((recipient as RecipientGroup).group.id)
                is EmptyMessage -> throw RuntimeException("sendNewMessage called with unsupported recipient")
            }

            // Each message gets a random UUID and a GMT timestamp, and the UUID is its key in
            // sentMessages.
            val nm = LiveProto.XCSendMessage(
                UUID.randomUUID(), LiveMsgContent(text), target, c
            )
            val msg = SentMessage(text, nm.tstamp, recipient, nm)

            _info.liveUpdater.sentMessages[nm.uuid] = msg
            _info.liveUpdater.messages.add(msg)

            // This fragment receives the event itself in onMsgAck and reloads the list.
            EventBus.getDefault().post(LiveMessagesChanged())

            // With no live sender, the message stays only in the local lists.
            _info.liveUpdater.senderRef.liveSender?.sendMessage(nm)
        }

        // Clearing fires the text watcher, which disables the send button again.
        binding.message.setText("")

        val manager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view?.let { manager.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * In the init and prepare states, a red notice shows and input is disabled. Disconnected and
     * reconnecting show a notice but leave input as it was. Any other state enables input and
     * hides the notice, keeping its space with INVISIBLE.
     */
    fun updateWarning() {
        val status = _info.liveStatus
        val warning = binding.messageWarning
        when (status.state) {
            LiveInitState.LIVE_INIT, LiveInitState.LIVE_PREPARE -> {
                warning.setText(R.string.liveMsgWarnNotInitialized)
                warning.setBackgroundColor(Color.RED)
                warning.visibility = View.VISIBLE
                binding.message.isEnabled = false
            }
            LiveInitState.LIVE_DISCONNECTED, LiveInitState.LIVE_RECONNECTING -> {
                warning.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.background_light
                    )
                )
                warning.setText(R.string.liveMsgWarnDisconnected)
                warning.visibility = View.VISIBLE
            }
            else -> {
                binding.message.isEnabled = true
                warning.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.background_light
                    )
                )
                warning.setText("")
                warning.visibility = View.INVISIBLE
            }
        }
        updateSendButton()
    }

    /**
     * Reads the info from TrackService afresh instead of _info, and copies the list under its lock
     * before filling the adapter.
     */
    fun refreshMessages() {
        val allMessages = synchronized(TrackService.getInfo().liveUpdater) {
            TrackService.getInfo().liveUpdater.messages.toList()
        }
        _msgAdapter.clear()
        _msgAdapter.addAll(allMessages)
        _msgAdapter.notifyDataSetChanged()
    }

    fun setRecipient(r: MessageRecipient) {
        recipient = r
        // The label reads "fullname (username)" for users, "[group name]" for groups, or the none
        // string.
        val ts = when (recipient) {
            is RecipientUserMessage -> (recipient as RecipientUserMessage).user.let {
                String.format("%s (%s)", it.fullname, it.username)
            }
            is RecipientGroup -> String.format("[%s]", (recipient as RecipientGroup).group.name)
            is EmptyMessage -> resources.getString(R.string.liveMainMessagesRecipientNone)
        }
        binding.textRecipient.text = ts
        updateSendButton()
    }

    /**
     * Sending stays allowed while disconnected or reconnecting, as long as the state is past init
     * or prepare, the text is non-empty and a recipient is chosen.
     */
    fun updateSendButton() {
        val status = _info.liveStatus.state
        binding.sendMessage.isEnabled = status !== LiveInitState.LIVE_INIT &&
                status !== LiveInitState.LIVE_PREPARE &&
                binding.message.text.isNotEmpty() &&
                recipient != EmptyMessage.INSTANCE
    }

    /**
     * Delivered on the main thread, so the binding can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveStatusChange(evt: LiveStatusChanged) {
        updateWarning()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgAck(msg: LiveMessagesChanged) {
        refreshMessages()
    }

    /**
     * Lets another screen preselect a user before this view shows the message box.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPrepareMsg(message: PrepareSendMessage) {
        setRecipient(RecipientUserMessage(message.user))
    }

    class PrepareSendMessage(val user: LiveFlightUser) : DontObfuscate
}
