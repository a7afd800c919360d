/* Stand-in for libTechnologicHAL.so, the JNI library of the TS-7260 board
 * (com.melvora.signcontroller.hal.TechnologicHAL): registers live in a file, see registers.h. */
#include "registers.h"

#define WATCHDOG_CONTROL_REGISTER 0x23800000

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_TechnologicHAL_mmapWriteByte(JNIEnv *env, jclass cls, jint addr, jbyte data)
{
    return reg_write((unsigned int) addr, (unsigned char) data);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_TechnologicHAL_mmapReadByte(JNIEnv *env, jclass cls, jint addr)
{
    int val = reg_read((unsigned int) addr);
    return val < 0 ? -1 : (val & 0xff);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_TechnologicHAL_setWatchdog(JNIEnv *env, jclass cls, jbyte value)
{
    return reg_write(WATCHDOG_CONTROL_REGISTER, (unsigned char) value);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_TechnologicHAL_setClock(JNIEnv *env, jclass cls, jint sec, jint nano)
{
    return clock_set(sec, nano);
}
