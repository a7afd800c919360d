#!/bin/sh
# Stand-in for the speech synthesizer firmware of the sign's board (PTTS), installed as
# <nextbus.base.dir>/firmware/tts/launch.sh. Called by AudioAssembler as
#   launch.sh <volume> <text file> <raw PCM output file>
# volume: push-to-talk level, server config param 6 (default 9);
# text file: UTF-8 text of HybridSpeechGenerator: words joined by "_", "pause_str" pauses,
#   "/..." recorded sounds that the firmware splices in (skipped here), "~" before the messages;
# output: signed 16-bit little-endian mono PCM at 8 kHz; exit code 0 on success.
# Speaks with Debian's espeak-ng and converts with sox.
sed -e 's#\(^\| \)/[^ ]*# #g' -e 's/pause_str/,/g' -e 's/~/. /g' -e 's/_/ /g' "$2" |
    espeak-ng -a "$(($1 * 10))" --stdin --stdout |
    sox -q -t wav - -t raw -r 8000 -c 1 -b 16 -e signed-integer -L "$3"
