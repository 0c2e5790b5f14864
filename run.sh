#!/usr/bin/env bash
# Starts the mod through the stand-in launcher, as Fabric Loader would (after the README's build command).
# Each line of standard input is a command of the joined player; BONDCRAFT_OP_LEVEL sets its operator level (default 4).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt < /dev/null
cp=$(cat target/classpath.txt)
agent=$(tr ':' '\n' <<< "$cp" | grep bondcraft-stubs)
mkdir -p run && cd run
exec java -Dbondcraft.opLevel="${BONDCRAFT_OP_LEVEL:-4}" -javaagent:"$agent" -cp ../target/classes:"$cp" standin.launcher.Main
