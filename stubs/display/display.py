#!/usr/bin/env python3
"""Stand-in for the sign's display on its serial port, on a pseudo-terminal linked at PATH
(the sign's DisplaySerialPort). KIND WxH is a Data Display of that size: it answers the !?c
size query, acknowledges each frame ([AY0A]) and prints the text lines of each frame.
KIND noritake:WIDTH is a Noritake display: it answers the width query and prints each line.
Usage: display.py PATH KIND"""
import os
import re
import select
import sys
import tty

NORITAKE_XPX = bytes.fromhex("1F28654040")


def text(s):
    s = re.sub(r"\\[nxb]", "", s)
    s = re.sub(r"\$([0-9a-fA-F]{2})", lambda m: chr(int(m.group(1), 16)), s)
    out = ""
    for i, part in enumerate(re.split(r"\\p([0-9a-f]{2})", s)):
        # odd parts are the pixel columns that \pXX moves to: about 6 pixels a character
        out = out.ljust(int(part, 16) // 6) if i % 2 else out + part
    return out


def data_display(buf, size, reply):
    while True:
        start = buf.find(b"[")
        end = buf.find(b"]", start)
        if start < 0 or end < 0:
            return buf[start:] if start >= 0 else b""
        cmd = re.sub(r"/[0-9A-F]{2}$", "", buf[start + 3:end].decode("latin-1"))
        buf = buf[end + 1:]
        if cmd == "!?c":
            w, h = size.split("x")
            reply(b"[AY0A:%04X,%04X]\r\n" % (int(w), int(h)))
            continue
        reply(b"[AY0A]\r\n")
        lines = re.findall(r"!dl([0-9A-F]+)[a-z]{2}.<([^>]*)>", cmd)
        if lines:
            print("display: ---")
        for n, t in lines:
            print("display: %2d | %s" % (int(n, 16), text(t)), flush=True)


def noritake(buf, width, reply):
    while True:
        start = buf.find(b"\x02")
        if start < 0:
            return b""
        buf = buf[start:]
        if len(buf) < 3 or len(buf) < buf[2] + 5:
            return buf
        data, buf = buf[3:3 + buf[2]], buf[buf[2] + 5:]
        if data == NORITAKE_XPX:
            reply(b"(e@" + width.encode())
        elif data == b"\x0c":
            print("display: ---", flush=True)
        elif data[:2] == b"\x1f\x24":
            print("display: %2d | %s" % (data[4] // 2 + 1, data[6:].decode("latin-1")), flush=True)


def main():
    path, kind = sys.argv[1], sys.argv[2]
    master, slave = os.openpty()
    tty.setraw(slave)  # the slave stays open here, so the sign can close and reopen it
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(os.ttyname(slave), path)
    print("display: %s on %s" % (kind, path), flush=True)
    handle = noritake if kind.startswith("noritake:") else data_display
    arg = kind.split(":")[-1]
    os.set_blocking(master, False)

    def reply(data):
        try:
            os.write(master, data)
        except BlockingIOError:
            pass  # nobody reads the line: the reply is lost, as on a serial line

    buf = b""
    while True:
        select.select([master], [], [])
        buf = handle(buf + os.read(master, 4096), arg, reply)


main()
