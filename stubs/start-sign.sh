#!/usr/bin/env bash
# Starts SignRunner on this machine with the stand-ins in stubs/ for what the sign's board has:
# board libraries (hal/), display (display/display.py), speaker (speaker/asound.conf), sign
# server (server/SignServer) and speech synthesizer (tts/launch.sh). See the README.
#   stubs/start-sign.sh [--display 96x16|128x32|...|noritake:384|noritake:256] [--script FILE]
#                       [--build] [Key=Value ...]
# Key=Value settings go into sign.cfg (HeadlessMode=true, UseButton=true, UseButtonAudio=true,
# ForceDisplayAutodetect=true, DebugLogging=true, ...). --script feeds the server stand-in
# (default stubs/server/demo-script.txt); --build only builds and compiles the board libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
REPO=$PWD
BASE=${SIGN_BASE:-$REPO/target/sign}
PORT=${SIGN_SERVER_PORT:-4502}
KIND=96x16 SCRIPT=stubs/server/demo-script.txt BUILD_ONLY= CFG=()
while [ $# -gt 0 ]; do
    case $1 in
        --display) KIND=$2; shift 2 ;;
        --script) SCRIPT=$2; shift 2 ;;
        --build) BUILD_ONLY=1; shift ;;
        *=*) CFG+=("$1"); shift ;;
        *) sed -n '5,10s/^# \?//p' "$0" >&2; exit 2 ;;
    esac
done

need() {
    command -v "$1" >/dev/null && return
    [ -n "${UPDATED:-}" ] || { apt-get update -qq; UPDATED=1; }
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "$2" >/dev/null
}
need gcc gcc; need python3 python3; need aplay alsa-utils; need espeak-ng espeak-ng; need sox sox

mvn -B -q compile
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$BASE/lib" "$BASE/firmware" /usr/local/etc/audio /var/sounds
# the sign's own "real time predictions" prompt, spoken before the predictions: a blank placeholder
[ -e /usr/local/etc/audio/real_time_predictions ] || sox -q -n -r 8000 -c 1 -b 16 -e signed-integer \
    -t wav /usr/local/etc/audio/real_time_predictions trim 0 0.5
for lib in TechnologicHAL AtmelHAL; do
    gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$BASE/lib/lib$lib.so" "stubs/hal/$lib.c"
done
[ -z "$BUILD_ONLY" ] || exit 0

ln -sfn "$REPO/stubs/tts" "$BASE/firmware/tts"
printf '%s\n' SignRedirectorHost=127.0.0.1 "SignRedirectorPort=$PORT" "DisplaySerialPort=$BASE/display" \
    "Logfile=$BASE/sign.log" "${CFG[@]}" > "$BASE/sign.cfg"
if [ ! -e /etc/ppp/modem-params ]; then
    mkdir -p /etc/ppp
    printf '%s\n' ModemType=Enfora EID=100200300 FirmwareVersion=1.0 RSSI=20,0 > /etc/ppp/modem-params
fi
rm -f "$BASE/registers" "$BASE/display"
export SIGN_REGISTERS=$BASE/registers SIGN_SPEAKER_FILE=$BASE/speaker.wav
export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$REPO/stubs/speaker/asound.conf

python3 stubs/display/display.py "$BASE/display" "$KIND" & DISPLAY_PID=$!
java -cp target/classes server.SignServer "$PORT" < "$SCRIPT" & SERVER_PID=$!
trap 'kill $DISPLAY_PID $SERVER_PID 2>/dev/null' EXIT
for i in 1 2 3 4 5 6 7 8 9 10; do [ -e "$BASE/display" ] || sleep 0.5; done
echo "sign log: $BASE/sign.log, speaker: $SIGN_SPEAKER_FILE, press: echo 80840004 40 >> $SIGN_REGISTERS, release: ... 41"
java -Djava.library.path="$BASE/lib" -Dnextbus.base.dir="$BASE" -cp target/classes \
    com.melvora.signcontroller.SignRunner
