/*
 * Compresses outgoing frames with a native deflater and cuts the result into header-prefixed
 * fragments. enqueue hands a frame to compressFrame, or parks it in pendingQueue while output
 * remains. compressFrame deflates the frame chunk by chunk into outputBuffer and records each
 * chunk's compressed length in blockSizes. read then walks those blocks through blockIndex,
 * blockOffset and outputPos. Frames of 20 bytes or fewer, or above 63 MTUs, pass through delegate
 * uncompressed. onStateChanged forwards states to the current frame and then starts the next
 * queued one.
 */
package com.zalrafen.evskit.android.internal.zlib

import android.util.Log
import com.zalrafen.evskit.android.Evs
import kotlin.math.min
import com.zalrafen.evskit.android.ByteUtil
import com.zalrafen.evskit.android.DataProvider
import com.zalrafen.evskit.android.EvsLogger
import com.zalrafen.evskit.android.EvsLoggerImpl
import com.zalrafen.evskit.android.FrameQueue
import com.zalrafen.evskit.android.TransferState

internal class ZlibDataProvider : DataProvider {
    /**
     * While true, read sends compressed fragments; while false, read and hasMore pass straight
     * through to delegate.
     */
    var framed: Boolean
    var blockCount: Int
    var blockIndex: Int
    var blockOffset: Int
    var sequence: Int
    /**
     * Holds 64 (0x40) until the first fragment after construction or reset is written, then 0.
     */
    var headerFlags: Int
    var debug = false

    val pendingQueue: FrameQueue<DataProvider>
    val outputBuffer: ByteArray
    var deflateBuffer: ByteArray
    val inputBuffer: ByteArray
    /**
     * Compressed length of each deflated input chunk; read uses these to know when to set the 0x80
     * end-of-block flag.
     */
    val blockSizes: IntArray

    var outputLength: Int = 0;
    var outputPos: Int = 0;

    /**
     * Assigning this field directly skips setMtu, which also grows deflateBuffer.
     */
    @JvmField
    var mtu = 490

    var delegate : DataProvider? = null

    init {
        blockSizes = IntArray(64)
        deflateBuffer = ByteArray(2048)
        inputBuffer = ByteArray(2048)
        pendingQueue = FrameQueue(6, 7  , 0)
        sequence = 0
        headerFlags = 64
        outputBuffer = ByteArray(8192)
        outputLength = 0
        framed = false
        blockCount = 0
        blockIndex = 0
        blockOffset = 0

        Log.d("ZLIB", "init")
        // Loads the native library and starts the deflater with level 3 under the object's lock,
        // as reset does.
        synchronized(this) {
            System.loadLibrary("zlib_jni")
            init(3)
        }
    }

    override fun onStateChanged(state: TransferState) {
        var dp = delegate
        when (state) {
            TransferState.Sent -> {
            }
            TransferState.Pending -> {
                dp?.onStateChanged(state)
            }
            else -> {
                // dp was captured before reset clears delegate, so the old frame is still notified
                // below; reset also empties pendingQueue, so no next frame is started.
                reset()
            }
        }
        // Every state except Pending ends the frame: it is notified and dropped, and the next
        // queued frame is compressed.
        if (state != TransferState.Pending) {
            dp?.onStateChanged(state)
            delegate = null
            if (pendingQueue.count > 0) {
                compressFrame(pendingQueue.poll())
            }
        }
    }

    /*
        Each fragment starts with a 4-byte header:
            - marker byte 10
            - flags (0x80 ends a block, 0x40 marks the first fragment after a reset)
              or'ed with a sequence number cycling 0 to 63
            - payload length, 16 bits little-endian
    */
    override fun read(bs: ByteArray, offset: Int): Int {
        if (!framed) return delegate?.read(bs, offset) ?: 0
        var filled = offset
        var flushMask = 0
        var readLength: Int
        var remainLength = bs.size - filled
        var remainOut: Int
        if (blockIndex >= blockCount || outputPos >= outputLength) return 0
        while (blockIndex < blockCount) {
            // Four bytes are kept for the header, so a fragment needs room for at least one
            // payload byte.
            if (remainLength <= 4) break
            remainOut = blockSizes[blockIndex] - blockOffset
            // With a 490-byte bs, offset 0 and a 1000-byte block, the first two calls each carry
            // 486 bytes. The third carries the last 28 bytes with 0x80 and leaves 458 bytes for
            // the next block.
            readLength = min(remainOut, remainLength - 4)
            if (readLength < 0) return 0
            // The payload is copied first; the header goes afterwards at filled - readLength - 4,
            // where this fragment starts.
            ByteUtil.copyRange(
                filled + 4, outputPos, outputPos + readLength, outputBuffer, bs
            )
            filled += readLength + 4
            remainLength -= (readLength + 4)

            remainOut -= readLength
            if (remainOut == 0) {
                flushMask = 0x80
                if (debug) Log.d("ZLIB", " flush = 0x80")
            }

            bs[filled - readLength - 4] = 10
            bs[filled - readLength - 4 + 1] = (flushMask or (headerFlags or sequence)).toByte()
            bs[filled - readLength - 4 + 2] = (readLength and 0xff).toByte()
            bs[filled - readLength - 4 + 3] = (readLength shr 8).toByte()
            sequence = (sequence + 1) % 64
            headerFlags = 0
            flushMask = 0
            if (remainOut == 0) {
                blockOffset = 0
                blockIndex++
            }
            else {
                blockOffset += readLength
            }
            outputPos += readLength
        }
        if (debug) Log.d("ZLIB", "popToFill=${filled - offset}")
        return filled - offset
    }

    override fun hasMore(): Boolean {
        if (framed) return outputPos < outputLength
        return delegate?.hasMore() ?: false
    }

    override fun isFull(): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return delegate?.isReady() ?: false
    }

    /**
     * Reports the current frame's own size, not the compressed length.
     */
    override fun size(): Int {
        return delegate?.size() ?: 0
    }

    /**
     * A frame arriving while compressed output remains waits until onStateChanged polls it.
     */
    fun enqueue(frame: DataProvider) {
        if (hasMore()) {
            pendingQueue.add(frame)
            return
        }
        compressFrame(frame)
    }

    fun compressFrame(frame: DataProvider) {
        blockCount = 0
        blockIndex = 0
        outputLength = 0
        val frameLen = frame.size()
        framed = frameLen > 20 // small frames are passed through uncompressed
        // delegate is set even for frames that are not compressed, because read and size then pass
        // through to it.
        delegate = frame
        if (!framed) return

        // A rejected frame stays as delegate with framed false, so it is sent uncompressed.
        if (frameLen > mtu * 63) {
            Log.e("ZLIB", "Frame size too large")
            framed = false
            return
        }
        var totalLength = 0
        var filled = 0
        while (totalLength < frameLen) {
            filled = frame.read(inputBuffer, 0)
            if (debug) Log.d("ZLIB", "filled=$filled")
            if (filled <= 0)
                break

            // compress full input
            var remainBytes: Int
            var len: Int
            var flush = true
            var blockSize = 0
            // Checks for room for a full deflateBuffer. On overflow outputLength becomes 0, so
            // hasMore reports nothing to send.
            if (outputLength + deflateBuffer.size > outputBuffer.size) {
                Log.e("ZLIB", "outputStream overflow ...")
                outputLength = 0
                break
            }
            // Caps each deflate call at two MTUs less headers, 972 bytes for the default 490.
            remainBytes = (mtu - 4) * 2
            do {
                // flush is true only until a call yields output. The loop repeats while a call
                // fills the whole requested size, appending each piece to the same block.
                len = deflate(flush, inputBuffer, filled, deflateBuffer, remainBytes)
                if (len > 0) {
                    flush = false
                    ByteUtil.copyRange(outputLength, 0, len, deflateBuffer, outputBuffer)
                    outputLength += len
                    blockSize += len
                }
            } while (len >= remainBytes)

            blockSizes[blockCount] = blockSize
            blockCount++
            totalLength += filled
        }

        if (debug) Log.d("ZLIB", "total=$outputLength")
        outputPos = 0
    }

    fun reset() {
        sequence = 0
        headerFlags = 64
        synchronized(this) {
            init(3)
        }
        blockCount = 0
        outputLength = 0
        framed = false
        outputPos = 0
        blockOffset = 0
        blockIndex = 0
        delegate = null
        // Queued frames are dropped without being notified.
        pendingQueue.count = 0
        val logger: EvsLogger? = Evs.logger
        if (logger != null) {
            (logger as EvsLoggerImpl).log("ZLIB", "zlib reset")
        }
    }

    fun setMtu(mtu: Int) {
        this.mtu = mtu
        // deflateBuffer only grows, to two MTUs, which covers the (mtu - 4) * 2 request in
        // compressFrame.
        val size = mtu * 2
        if (size > deflateBuffer.size) {
            deflateBuffer = ByteArray(size)
        }
        Log.d("ZLIB", "setMTU $mtu")
    }

    external fun init(level: Int)
    external fun deflate(
        state: Boolean,
        inData: ByteArray,
        inSize: Int,
        outData: ByteArray,
        outSize: Int
    ) : Int
}
