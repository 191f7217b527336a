#!/usr/bin/env bash
# The start command: the stand-in game server, then AndroidLauncher in its host (Robolectric with
# a window on this display). Needs root (port 443 and the hosts entry), Debian's aapt and
# android-framework-res, and an X display ($DISPLAY, e.g. Xvfb :99).
set -euo pipefail
cd "$(dirname "$0")"
grep -q 'www.play-server.example' /etc/hosts || echo '127.0.0.1 www.play-server.example' >> /etc/hosts
exec mvn -q -B -Prun test
