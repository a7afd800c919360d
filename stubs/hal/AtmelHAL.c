/* Stand-in for libAtmelHAL.so, the JNI library of the Atmel board
 * (com.melvora.signcontroller.hal.AtmelHAL): its watchdog timeout (ms) is kept at the
 * pseudo-address a0000000 and its boot status read from a0000004 of the register file
 * (registers.h). */
#include "registers.h"

#define WATCHDOG_TIMEOUT_REGISTER 0xa0000000
#define WATCHDOG_BOOT_STATUS_REGISTER 0xa0000004

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_AtmelHAL_setClockJNI(JNIEnv *env, jclass cls, jint sec, jint nano)
{
    return clock_set(sec, nano);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_AtmelHAL_setWatchdogTimeoutJNI(JNIEnv *env, jclass cls, jint millis)
{
    fprintf(stderr, "board stand-in: Atmel watchdog timeout set to %d ms\n", millis);
    return reg_write(WATCHDOG_TIMEOUT_REGISTER, (unsigned int) millis);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_AtmelHAL_getWatchdogTimeoutJNI(JNIEnv *env, jclass cls)
{
    return reg_read(WATCHDOG_TIMEOUT_REGISTER);
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_AtmelHAL_feedWatchdogJNI(JNIEnv *env, jclass cls)
{
    return reg_read(WATCHDOG_TIMEOUT_REGISTER) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_melvora_signcontroller_hal_AtmelHAL_getWatchdogBootStatusJNI(JNIEnv *env, jclass cls)
{
    return reg_read(WATCHDOG_BOOT_STATUS_REGISTER);
}
