package com.melvora.signcontroller.mvc;

import com.melvora.signprotocol.Codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Object that helps manage the download-verify-reboot process
 * that gets called when a FIRMWARE_DATA messagee is received
 * from the server.
 */
public class FirmwareDownloader
{
    private int _nextSeqNum;
    private final String _tmpFirmwareFile;
    private final String _finalFirmwareFile;
    private OutputStream _out;
    private int _expectedChecksum;
    private static final int READ_BUF_SIZE = 1024;

    /**
     * @param tmpFirmwareFile the name of the file where the firmware
     * data will be saved temporarily until the checksum has been verified.
     * @param finalFirmwareFile the name fo the file where the
     * firmware should be stored after it is downloaded and verified.
     */
    FirmwareDownloader(String tmpFirmwareFile, String finalFirmwareFile)
    {
        _nextSeqNum = 0;
        _tmpFirmwareFile = tmpFirmwareFile;
        _finalFirmwareFile = finalFirmwareFile;
        _out = null;

        // delete old files, if any
        File deleteme = new File(_finalFirmwareFile);
        deleteme.delete();
        deleteme = new File(_tmpFirmwareFile);
        deleteme.delete();

    }


    /**
     * Opens a file to hold the new firmware, and sets the expected
     * checksum to the one given here.  If a previous update is already
     * in progress, it will be cancelled.
     *
     * @throws IOException if the download directory doesn't exist
     *  or is not writeable.
     */
    public synchronized void beginDownload(int crcChecksum) throws IOException
    {
        if (_out!=null)
        {
            try { _out.close(); } catch (IOException x) {}
        }

        _expectedChecksum = crcChecksum;
        _nextSeqNum = 0;
        _out = new BufferedOutputStream(new FileOutputStream(_tmpFirmwareFile));

        // remove old, outdated firmware file to avoid using it by mistake
        File deleteme = new File(_finalFirmwareFile);
        deleteme.delete();

    }

    /**
     * Verifies the CRC checksum for the completed download.
     * If it matchs the expected value then the file is renamed
     * to the final name.  Otherwise the file is considered invalid
     * and is not renamed.  In either case, the ouptfile stream is
     * closed.
     *
     * @throws IOException if the checksum is invalid
     */
    public synchronized void finishDownload() throws IOException
    {
        if (_out==null) throw new IOException("Firmware file was not opened");

        try { _out.close(); } catch (IOException x) {}
        _nextSeqNum = 0;
        _out = null;

        // validate the checksum
        int checksum = calcFileChecksum(_tmpFirmwareFile, READ_BUF_SIZE);
        if (checksum != _expectedChecksum)
        {
            throw new IOException("Bad checksum: " + checksum + ",expected: " + _expectedChecksum);
        }

        // if the checksum is ok then rename the file
        File old = new File(_tmpFirmwareFile);
        boolean success = old.renameTo(new File(_finalFirmwareFile));
        if (!success)
        {
            throw new IOException("Could not rename file " + _tmpFirmwareFile + " to " + _finalFirmwareFile);
        }
    }


    /**
     * Calculates the checksum of the specified file. This method
     * closes the file when it completes.
     *
     * @param filename the full path of the file
     * @param bufsize is the size of the buffer to use when reading from the file
     */
    public static int calcFileChecksum(String filename, int bufsize) throws IOException
    {
        int crc = Codec.CRC_SEED; // checksum initial value
        try (InputStream in = new BufferedInputStream(new FileInputStream(filename)))
        {
            byte[] buf = new byte[bufsize];
            int len = 0;
            while ((len=in.read(buf)) > 0)
            {
                crc = Codec.partialCheckSum(crc, buf, 0, len);
            }
        }
        return crc;
    }



    /**
     * Saves one piece (one block) of data to the download file.
     *
     * @param seqNum the block number, which must be the next
     *  expected block number.
     *
     * @param bytes the actual firmware data.
     *
     * @throws IOException If the local firmware file could
     *  not be opened or if the seqNum is not the expected value.
     */
    public synchronized void saveFirmware(int seqNum, byte[] bytes) throws IOException
    {
        if (_out == null)
        {
            throw new IOException("Firmware file was not opened, must call beginDownload() first");
        }

        if (seqNum != (_nextSeqNum & 0xFF)) // one byte on the wire
        {
            throw new IOException("Firmware sequence number (" + seqNum +
                                  ") does not match expected value (" + _nextSeqNum + ")");
        }

        _out.write(bytes);
        _nextSeqNum++;
    }
}
