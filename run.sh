#!/usr/bin/env bash
# Builds the MIDlet, starts the timetable server's stand-in with the sample
# data on 127.0.0.1:$PORT, and opens the MIDlet in MicroEmulator's phone
# window, which reaches the stand-in through the JVM's HTTP proxy setting.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-18080}"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeScope=runtime
java -cp target/classes server.KonServer "$PORT" stubs/server/timetable.txt &
SERVER=$!
trap 'kill $SERVER' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do kill -0 $SERVER; sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp "target/classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main --quit ru.xe.kon.me.ui.KogdaNamaz
