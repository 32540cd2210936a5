#!/usr/bin/env bash
# Builds the MIDlet and opens it in MicroEmulator's phone window.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main ru.xe.kon.me.ui.KogdaNamaz
