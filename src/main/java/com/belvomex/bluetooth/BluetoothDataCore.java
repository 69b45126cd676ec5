package com.belvomex.bluetooth;

/* int getAvailableSize() - return the remaining free size of the buffer
* long read(char[] des, int des_start, int read_len) - read len data from the buffer
* inc read buffer offset
* long write(byte[] des) - write data to the buffer
* int getSize() - return the size of data in buffer
* long allocate(int newSize) - set the buffer capacity
*/
public class BluetoothDataCore implements BluetoothData {

    /**
     * Data lives in m_Buffer from m_ReadStart up to m_WriteStart; both offsets return to 0 once
     * everything written has been read, so space is reused only after a full drain.
     */
    private int m_Capacity = 0;
    private int m_WriteStart = 0;
    private int m_ReadStart = 0;
    private char[] m_Buffer = null;

    BluetoothDataCore() {
    }

    @Override
    public long allocate(int newSize) {
        //Create a new char buffer
        if (newSize > m_Capacity) {
            // Growing copies only the first m_WriteStart chars, which keeps unread data at its
            // offsets; a smaller newSize keeps the old array but still lowers m_Capacity.
            char[] newBuffer = new char[newSize];
            //Copy the current message in the new buffer
            for (int i = 0; i < m_WriteStart; i++) {
                newBuffer[i] = m_Buffer[i];
            }
            m_Buffer = newBuffer;
        }
        m_Capacity = newSize;
        return 0;
    }

    //Getting the amount of free storage space
    @Override
    public int getAvailableSize() {
        return m_Capacity - m_WriteStart;
    }

    //Getting the size of the data in the buffer
    @Override
    public int getSize() {
        return m_WriteStart - m_ReadStart;
    }

    //Getting the capacity of the data buffer
    @Override
    public int getTotalSize() {
        return m_Capacity;
    }

    // read data from buffer to destination buffer
    // get the data from the read offset
    // inc read_offset of buffer
    @Override
    public long read(char[] des, int des_start, int read_len) {
        long res = 0L;
        // check buffer size
        if (read_len + m_ReadStart > m_WriteStart) {
            // Clamps to the unread count, e.g. 10 written, 4 read, 20 asked gives 6.
            read_len = m_WriteStart - m_ReadStart;
        }
        try {
            System.arraycopy(m_Buffer, m_ReadStart, des, des_start, read_len);
        } catch (IndexOutOfBoundsException e) {
            res = -6; // too small of size
        } catch (java.lang.ArrayStoreException e) {
            res = -7;
        } catch (java.lang.NullPointerException e) {
            res = -7;
        }
        // The read offset advances even when the copy failed and a negative code is returned.
        m_ReadStart += read_len;
        // Reading everything rewinds both offsets, so a later write starts at index 0 again.
        if (m_ReadStart >= m_WriteStart) {
            m_WriteStart = 0;
            m_ReadStart = 0;
        }
        return res;
    }

    @Override
    public long write(char[] des) {
        long res = 0L;
        // Grows to exactly the needed size, e.g. 8 used and 5 incoming gives capacity 13.
        if (des.length > m_Capacity - m_WriteStart) {
            res = allocate(des.length + m_WriteStart);
        }

        try {
            System.arraycopy(des, 0, m_Buffer, m_WriteStart, des.length);
        } catch (IndexOutOfBoundsException e) {
            res = -6; // too small of size
        } catch (java.lang.ArrayStoreException e) {
            res = -7;
        } catch (java.lang.NullPointerException e) {
            res = -7;
        }
        m_WriteStart += des.length;
        return res;
    }

    @Override
    public long write(byte[] des) {
        long res = 0L;
        if (des.length > m_Capacity - m_WriteStart) {
            res = allocate(des.length + m_WriteStart);
        }
        //Transform the byte in data chars and copy
        // the values from the source to the destination array
        int i; //copy the byte buffer as char buffer
        for (i = 0; i < des.length; i++) {
            // Masking with 0xFF stores each byte as 0..255 instead of a sign-extended char.
            m_Buffer[m_WriteStart + i] = (char) (des[i] & 0xFF);
        }
        m_WriteStart += i;
        return res;
    }

    @Override
    public long read(byte[] des) {
        int read_len = des.length;
        // check buffer size
        if (read_len + m_ReadStart > m_WriteStart) read_len = m_WriteStart - m_ReadStart;
        //Transform the data char  in byte and copy
        // the values from the source to the destination array
        int i;
        for (i = 0; i < read_len; i++) {
            // The cast keeps only the low 8 bits, undoing the 0xFF widening done by the byte
            // writes.
            des[i] = (byte) m_Buffer[m_ReadStart + i];
        }
        m_ReadStart += i;
        if (m_ReadStart == m_WriteStart) {
            m_WriteStart = 0;
            m_ReadStart = 0;
        }
        return 0L;
    }

    @Override
    public long write(byte[] des, int des_start, int write_len) {
        long res = 0L;
        // Only write_len is checked against free space; des_start only selects where in des the
        // copy begins.
        if (write_len > m_Capacity - m_WriteStart) {
            res = allocate(m_WriteStart + write_len);
        }
        //Transform the byte in data chars and copy
        // the values from the source to the destination array
        int i; //copy the byte buffer as char buffer
        for (i = 0; i < write_len; i++) {
            m_Buffer[m_WriteStart + i] = (char) (des[des_start + i] & 0xFF);
        }
        m_WriteStart += i;
        return res;
    }
}
