/* Stand-in for the sign board's registers (shared by libTechnologicHAL and libAtmelHAL):
 * "ADDRESS VALUE" hex lines in the file named by $SIGN_REGISTERS; the last line of an
 * address wins, so `echo 80840004 40 >> $SIGN_REGISTERS` presses the button (DIO 0 of
 * port B low) and `echo 80840004 41 >> $SIGN_REGISTERS` releases it. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <pthread.h>

#define MAX_REGS 64
/* a TS-7260 (model register 2) with the button released */
#define INITIAL_REGISTERS "22000000 02\n80840004 01\n"

static unsigned int reg_addr[MAX_REGS], reg_val[MAX_REGS];
static int reg_count;
static pthread_mutex_t reg_lock = PTHREAD_MUTEX_INITIALIZER;

static void reg_set(unsigned int addr, unsigned int val)
{
    int i;
    for (i = 0; i < reg_count && reg_addr[i] != addr; i++);
    if (i == MAX_REGS) return;
    if (i == reg_count) reg_count++;
    reg_addr[i] = addr;
    reg_val[i] = val;
}

static const char *reg_load(void)
{
    const char *path = getenv("SIGN_REGISTERS");
    FILE *f;
    unsigned int addr, val;
    if (path == NULL) return NULL;
    f = fopen(path, "r");
    if (f == NULL && (f = fopen(path, "w+")) != NULL) {
        fputs(INITIAL_REGISTERS, f);
        rewind(f);
    }
    if (f == NULL) return NULL;
    reg_count = 0;
    while (fscanf(f, "%x %x", &addr, &val) == 2) reg_set(addr, val);
    fclose(f);
    return path;
}

/* the register's value, 0 when never written, -1 when the file can't be had */
static int reg_read(unsigned int addr)
{
    int i, val = -1;
    pthread_mutex_lock(&reg_lock);
    if (reg_load() != NULL) {
        for (i = 0; i < reg_count && reg_addr[i] != addr; i++);
        val = (i < reg_count ? (int) reg_val[i] : 0);
    }
    pthread_mutex_unlock(&reg_lock);
    return val;
}

static int reg_write(unsigned int addr, unsigned int val)
{
    int i, ret = -1;
    char tmp[4096];
    FILE *f;
    const char *path;
    pthread_mutex_lock(&reg_lock);
    path = reg_load();
    if (path != NULL) {
        ret = 0;
        for (i = 0; i < reg_count && reg_addr[i] != addr; i++);
        if (i == reg_count || reg_val[i] != val) {
            reg_set(addr, val);
            snprintf(tmp, sizeof tmp, "%s.tmp", path);
            ret = -1;
            if ((f = fopen(tmp, "w")) != NULL) {
                for (i = 0; i < reg_count; i++) fprintf(f, "%08x %02x\n", reg_addr[i], reg_val[i]);
                if (fclose(f) == 0 && rename(tmp, path) == 0) ret = 0;
            }
        }
    }
    pthread_mutex_unlock(&reg_lock);
    return ret;
}

/* the stand-in leaves this machine's clock alone */
static int clock_set(int sec, int nano)
{
    fprintf(stderr, "board stand-in: hardware clock set to %d.%09d (this machine's clock is left alone)\n", sec, nano);
    return 0;
}
